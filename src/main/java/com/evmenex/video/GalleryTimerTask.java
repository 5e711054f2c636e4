/*
 * Forwards each timer tick to view.handler as message 0, first removing any tick still queued so
 * ticks never pile up on a slow handler thread.
 */
package com.evmenex.video;

import java.util.TimerTask;

final class GalleryTimerTask extends TimerTask{
	final GalleryView view;
	
	GalleryTimerTask(GalleryView view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		view.handler.removeMessages(0);
		view.handler.sendEmptyMessage(0);
	}
}
