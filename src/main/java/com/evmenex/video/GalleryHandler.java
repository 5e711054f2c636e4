/*
 * Runs on the handler's thread and turns message 0 into a call to view.updateImageTime, ignoring
 * every message once view.running is false.
 */
package com.evmenex.video;

import android.os.Handler;
import android.os.Message;

final class GalleryHandler extends Handler{
	final GalleryView view;
	
	GalleryHandler(GalleryView view) {
		this.view = view;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if(!this.view.running) return;
		switch (msg.what) {
		case 0:
			this.view.updateImageTime();
			super.handleMessage(msg);
			break;
		case -1:
		default:
			break;
		}
	}
}
