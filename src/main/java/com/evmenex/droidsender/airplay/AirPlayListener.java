/*
 * Callbacks through which the AirPlay client reports media handed over as URLs or local files, and
 * the result of each control request as a success and error pair. ScrubRequest and StopRequest
 * call the scrub and stop pairs, passing a message on failure.
 */
package com.evmenex.droidsender.airplay;

import java.io.File;
import java.net.URL;

public interface AirPlayListener {

	public void onUrl(URL uRL);
	public void onUrlNamed(URL uRL, String name);
	public void onFile(File file); // 本地文件
	public void onFileNamed(File file, String name); // 本地文件

	public void onReady();
	public void onInfo(String msg);

	public void onStatus(String msg);

	public void onProgress(int sec, int total);

	/**
	 * The message is either "AirPlay service responded HTTP" plus the status, or a caught
	 * exception's message, which can be null.
	 */
	public void onScrubError(String msg);
	public void onScrubbed();
	
	public void onCloseError(String msg);

	public void onClosed();

	public void onStartError(String msg);

	public void onStarted();

	public void onStopError(String msg);
	public void onStopped();

	public void onAuthRequired();
	public void onStateChanged(String state);
	public void onPhotoShown(File file);
	public void onPhotoError(File file, String msg);
	public void onPlayStarted(URL url);
	public void onPlayError(URL url, String msg);
	public void onPaused();
	public void onPauseError(String msg);
	public void onResumed();
	public void onResumeError(String msg);
	public void onProgressError(String msg);

}
