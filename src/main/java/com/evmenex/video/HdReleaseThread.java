package com.evmenex.video;

final class HdReleaseThread extends Thread{
	final HDVideoView view;
	
	HdReleaseThread(HDVideoView view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		try {
			// released is set even if release throws.
			view.mMediaPlayer.release();
		}catch (Exception e) {
			e.printStackTrace();
		}
		view.released = true;
	}	
}
