package com.evmenex.video;

final class PlayerReleaseThread extends Thread {
	final SDVideoView videoView;
    PlayerReleaseThread(SDVideoView view)
    {
    	videoView = view;
    }
    public void run()
    {
        try {
            videoView.mMediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mReleaseDone is set even when release throws, so a waiting loop can end.
        videoView.mReleaseDone = true;
    }
}
