package com.evmenex.video;

/** Releases a player that is still preparing, off the caller's thread. */
final class ReleaseWaitThread extends Thread {
	final SDAudioView audioView;

	ReleaseWaitThread(SDAudioView view) {
		audioView = view;
	}

	public void run() {
		try {
			audioView.mMediaPlayer.release();
		} catch (Exception e) {
		}
		// Set even when release throws, so the waiting loop ends.
		audioView.releaseDone = true;
	}
}
