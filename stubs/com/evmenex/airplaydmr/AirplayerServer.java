/*
 * Stand-in for the native mirror/cast server library (the AirPlay/DLNA receiver engine, a JNI
 * library that can't be had here). It counts as loaded and keeps the sessions of the streams it
 * was asked to play; its play and seek requests reach the Java player through WaxPlayService, as
 * the library's upcalls would. It decodes nothing, and its registration check always refuses.
 */
package com.evmenex.airplaydmr;

import android.content.Context;
import android.provider.Settings;

import com.evmenex.droidsender.delegate.Global;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

final class AirplayerServer {
	/** Client id of a stream that this device plays for itself. */
	static final String LOCAL_CLIENT = "127.0.0.1";

	/** Stream state by client id: 1 playing, 2 paused. */
	private static final Map<String, Integer> sessions = new LinkedHashMap<String, Integer>();
	private static String password = "";
	private static int prepared = 0;

	static boolean load() {
		return true;
	}

	/** Local playback: the url plays in this device's player as if a sender had sent it. */
	static void lpb(String server, String url, int sourceType, String title) {
		play(server == null || server.length() == 0 ? LOCAL_CLIENT : server, url, title, sourceType);
	}

	static void pp(String url, String name, int sourceType, int width, int height) {
		prepared = sourceType;
	}

	static void py(String url, String name) {
		play(LOCAL_CLIENT, url, name, prepared == 0 ? 1 : prepared);
	}

	private static void play(String clientId, String url, String title, int mediaFormat) {
		synchronized (sessions) {
			sessions.put(clientId, 1);
		}
		WaxPlayService.playStream(clientId, url, title, mediaFormat);
	}

	static void pu(String target) {
		setState(target, 2);
	}

	static void re(String target) {
		setState(target, 1);
	}

	private static void setState(String target, int state) {
		synchronized (sessions) {
			for (Map.Entry<String, Integer> e : sessions.entrySet()) {
				if (target.equals("*") || e.getKey().equals(target)) e.setValue(state);
			}
		}
	}

	static void sp(String target) {
		synchronized (sessions) {
			sessions.remove(target);
		}
	}

	static void spa() {
		synchronized (sessions) {
			sessions.clear();
		}
	}

	/** Seek: index is the position in seconds. */
	static void sk(String target, int index) {
		WaxPlayService.seekStream(target, index * 1000);
	}

	/** Senders with a stream open; "*" counts all of them. */
	static int users(String clientFilter) {
		synchronized (sessions) {
			if (clientFilter == null || clientFilter.equals("*")) return sessions.size();
			return sessions.containsKey(clientFilter) ? 1 : 0;
		}
	}

	/** Registration: the licence check of this stand-in refuses every code. */
	static void sr(String code) {
	}

	/** Lite to full: this stand-in serves one edition, so there is nothing to re-read. */
	static void rar() {
	}

	static int gar2() {
		return 0;
	}

	/** The device id that orders are made for. */
	static String oid(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** The receiver password: mode 1 sets it. */
	static String cd(String pass, int mode) {
		if (mode == 1) password = pass == null ? "" : pass;
		return password;
	}

	/** The language of the server's messages: this stand-in sends none. */
	static void sl(int newLocale) {
	}

	static String ia(String iface) {
		return Global.getLocalIpAddr("");
	}

	/** The hardware address as the server names this device: its MD5, lower case. */
	static String ha2(int mode, String hwAddr) {
		if (hwAddr == null || hwAddr.length() == 0) return "";
		return Global.md5Digest(hwAddr).toLowerCase();
	}

	/** The first interface that is up and not a loopback, or "". */
	static String dif() {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (intf.isUp() && !intf.isLoopback()) return intf.getName();
			}
		} catch (Exception e) {
		}
		return "";
	}

	static int rcmd(String cmd, int flag) {
		try {
			Process p = Runtime.getRuntime().exec(cmd);
			return flag != 0 ? p.waitFor() : 0;
		} catch (Exception e) {
			return -1;
		}
	}
}
