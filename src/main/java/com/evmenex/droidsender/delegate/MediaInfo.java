package com.evmenex.droidsender.delegate;

import android.graphics.Bitmap;

/* 媒体信息封装 */
public class MediaInfo {
	public int    duration;
	public String title; 
	public String album;
	public String artist;
	public Bitmap cover;
	/**
	 * Stores every argument unchanged. Nulls and any duration value are accepted without checks.
	 */
	public MediaInfo(int _duration, String _title, String _album, String _artist, Bitmap _cover) {
		duration = _duration;
		title    = _title;
		album    = _album;
		artist   = _artist;
		cover    = _cover;
	}
}
