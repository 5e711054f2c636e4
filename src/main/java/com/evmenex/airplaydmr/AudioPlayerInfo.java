/*
 * Records one audio player tracked by WaxPlayService: either an AudioTrack-based player or an
 * SDAudioView-based one, keyed by client id, with format, path, flags, a status code and a
 * creation time. Each constructor first writes defaults to every field, then overwrites them with
 * its arguments.
 */
package com.evmenex.airplaydmr;

import android.media.AudioTrack;

import com.evmenex.video.SDAudioView;

final class AudioPlayerInfo {
	final WaxPlayService service;
	public String clientId;
	public SDAudioView view;
	public AudioTrack track;
	public int format;
	public String path;
	public boolean exclusive;
	public boolean hidden;
	/**
	 * Starts at 1; AudioPreparedListener sets it to 3 once the matching view's player reports it
	 * is prepared.
	 */
	public int status;
	public boolean stopped;
	public String extra;
	public long startTime;

	/**
	 * AudioTrack form: view stays null, status keeps 1 and extra stays "". startTime is wall-clock
	 * milliseconds at construction.
	 */
	public AudioPlayerInfo(WaxPlayService service, String clientId, AudioTrack track, int format, String path, boolean exclusive, boolean hidden) {
		this.service = service;
		this.clientId = "";
		this.view = null;
		this.format = 1;
		this.path = "";
		this.exclusive = false;
		this.hidden = false;
		this.status = 1;
		this.stopped = false;
		this.extra = "";
		this.startTime = 0L;
		this.clientId = clientId;
		this.view = null;
		this.track = track;
		this.format = format;
		this.path = path;
		this.exclusive = exclusive;
		this.hidden = hidden;
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * View form: track is null, and exclusive and hidden keep their false defaults.
	 */
	public AudioPlayerInfo(WaxPlayService service, String clientId, SDAudioView view, String extra, int format, String path) {
		this.service = service;
		this.clientId = "";
		this.view = null;
		this.format = 1;
		this.path = "";
		this.exclusive = false;
		this.hidden = false;
		this.status = 1;
		this.stopped = false;
		this.extra = "";
		this.startTime = 0L;
		this.clientId = clientId;
		this.view = view;
		this.track = null;
		this.extra = extra;
		this.format = format;
		this.path = path;
		this.status = 1;
		this.startTime = System.currentTimeMillis();
	}
}
