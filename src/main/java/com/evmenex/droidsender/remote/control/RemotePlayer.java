package com.evmenex.droidsender.remote.control;

import com.evmenex.droidsender.airplay.AirPlayClient;

import java.io.File;
import java.net.URL;

import javax.jmdns.ServiceInfo;

/**
 * The AirPlay client as the casting code calls it: a session that shows photos and plays media
 * on an AirPlay receiver, and the player that controls what plays.
 */
public final class RemotePlayer {
	final AirPlayClient client;
	private String title = "";

	public RemotePlayer(AirPlayClient client) {
		this.client = client;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void showPhoto(File photo, ServiceInfo target, String transition) {
		client.putImage(photo, target, transition);
	}

	public void playMedia(URL media, ServiceInfo target) {
		client.playVideo(media, target);
	}

	public void resume(ServiceInfo target) {
		client.resumeVideo(target);
	}

	public void pause(ServiceInfo target) {
		client.pauseVideo(target);
	}

	public void queryPosition(ServiceInfo target) {
		client.getTime(target);
	}

	public int queryState() {
		return client.getState();
	}

	/** position in milliseconds. */
	public void seek(int position, ServiceInfo target) {
		client.seekVideo(position, target);
	}

	public void stop(ServiceInfo target) {
		client.stopVideo(target);
	}

	public void disconnect() {
		client.disconnect();
	}
}
