/*
 * Thread that calls SDNativeView.preloadVideo with the stored URL, path and port off the caller's
 * thread, always passing 0 as the first argument.
 */
package com.evmenex.airplaydmr;

import com.evmenex.video.SDNativeView;

final class PreloadVideoThread extends Thread {
	final WaxPlayService service;
	final String url;
	final String path;
	final int port;

	PreloadVideoThread(WaxPlayService service, String url, String path, int port) {
		this.service = service;
		this.url = url;
		this.path = path;
		this.port = port;
	}

	@Override
	public final void run() {
		SDNativeView.preloadVideo(0L, url, path, port);
	}
}
