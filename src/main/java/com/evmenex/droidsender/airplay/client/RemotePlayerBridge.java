package com.evmenex.droidsender.airplay.client;

import android.os.Message;

import com.evmenex.droidsender.airplay.AirPlayClient;
import com.evmenex.droidsender.airplay.AirPlayListener;
import com.evmenex.droidsender.delegate.DlnaCastManager;
import com.evmenex.droidsender.delegate.Global;
import com.evmenex.droidsender.remote.control.RemotePlayer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Joins the casting code to AirPlay targets (device type 7): it finds a receiver's "_airplay._tcp"
 * service by mDNS, holds the AirPlay client for it (the session that sends, the player that
 * controls) and reports the client's events as the DLNA renderer's are.
 */
public class RemotePlayerBridge implements AirPlayListener {
	public static final String SERVICE_TYPE = "_airplay._tcp.local.";
	public static RemotePlayer session = null;
	public static RemotePlayer player = null;
	static ServiceInfo target = null;
	static JmDNS jmdns = null;
	/** The AirPlay receivers that the browse has found, by name. */
	public static final Map<String, ServiceInfo> receivers = new ConcurrentHashMap<String, ServiceInfo>();

	public static ServiceInfo getTarget() {
		return target;
	}

	public static ServiceInfo currentSession() {
		return target;
	}

	/** mDNS on this device's address, started once. */
	public static synchronized JmDNS mdns() throws IOException {
		if (jmdns == null) jmdns = JmDNS.create(InetAddress.getByName(Global.getLocalIpAddr("")));
		return jmdns;
	}

	/** Browses for AirPlay receivers on its own thread; each one found or gone updates the renderer list. */
	public static void browse() {
		new Thread() {
			@Override
			public void run() {
				try {
					mdns().addServiceListener(SERVICE_TYPE, new ServiceListener() {
						public void serviceAdded(ServiceEvent event) {
							event.getDNS().requestServiceInfo(event.getType(), event.getName());
						}

						public void serviceRemoved(ServiceEvent event) {
							receivers.remove(event.getName());
							DlnaCastManager.notifyRenderDeviceUpdated();
						}

						public void serviceResolved(ServiceEvent event) {
							receivers.put(event.getName(), event.getInfo());
							DlnaCastManager.notifyRenderDeviceUpdated();
						}
					});
				} catch (IOException e) {
				}
			}
		}.start();
	}

	/** Makes the AirPlay receiver named hostname the target, with a new client for it. */
	public static synchronized void connect(String hostname) throws IOException {
		// A receiver that the browse has resolved needs no new query.
		ServiceInfo found = receivers.get(hostname);
		if (found == null) {
			for (ServiceInfo info : mdns().list(SERVICE_TYPE, 6000)) {
				if (info.getName().equals(hostname)) found = info;
			}
		}
		if (found == null) throw new IOException("no AirPlay receiver " + hostname);
		if (player != null) player.disconnect();
		target = found;
		player = new RemotePlayer(new AirPlayClient(new RemotePlayerBridge()));
		session = player;
	}

	private static void post(int what, int arg1, int arg2) {
		synchronized (DlnaCastManager.uiLock) {
			if (DlnaCastManager.uiHandler != null) {
				Message msg = Message.obtain();
				msg.what = what;
				msg.arg1 = arg1;
				msg.arg2 = arg2;
				DlnaCastManager.uiHandler.sendMessage(msg);
			}
		}
	}

	public void onUrl(URL url) {
	}

	public void onUrlNamed(URL url, String name) {
	}

	public void onFile(File file) {
	}

	public void onFileNamed(File file, String name) {
	}

	public void onReady() {
	}

	public void onInfo(String msg) {
	}

	public void onStatus(String msg) {
	}

	/** Position and duration in milliseconds, posted in seconds as the renderer's position. */
	public void onProgress(int position, int duration) {
		post(Global.MSG_PLAYER_UPDATETIME, position / 1000, duration / 1000);
	}

	public void onScrubError(String msg) {
	}

	public void onScrubbed() {
	}

	public void onCloseError(String msg) {
	}

	public void onClosed() {
		Global.play_State = Global.STATE_STOPPED;
	}

	public void onStartError(String msg) {
	}

	public void onStarted() {
		Global.play_State = Global.STATE_PLAYING;
	}

	public void onStopError(String msg) {
	}

	public void onStopped() {
		Global.play_State = Global.STATE_STOPPED;
	}

	/** The receiver wants a PIN or password: as a DLNA renderer's 401. */
	public void onAuthRequired() {
		post(Global.MSG_PLAYER_UPDATEPASSWD, 401, 0);
	}

	public void onStateChanged(String state) {
		if ("PLAYING".equals(state)) Global.play_State = Global.STATE_PLAYING;
		else if ("PAUSED_PLAYBACK".equals(state)) Global.play_State = Global.STATE_PAUSED;
		else if ("STOPPED".equals(state)) Global.play_State = Global.STATE_STOPPED;
	}

	public void onPhotoShown(File file) {
		Global.play_State = Global.STATE_PLAYING;
	}

	public void onPhotoError(File file, String msg) {
	}

	public void onPlayStarted(URL url) {
		Global.play_State = Global.STATE_PLAYING;
	}

	public void onPlayError(URL url, String msg) {
		Global.play_State = Global.STATE_STOPPED;
	}

	public void onPaused() {
		Global.play_State = Global.STATE_PAUSED;
	}

	public void onPauseError(String msg) {
	}

	public void onResumed() {
		Global.play_State = Global.STATE_PLAYING;
	}

	public void onResumeError(String msg) {
	}

	public void onProgressError(String msg) {
	}
}
