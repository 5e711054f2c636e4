/*
 * Records MediaPlayer buffering progress in view.bufferPercentage and passes it on to the client
 * listener, but only while mMediaPlayer exists and currentState is not 0; exceptions are
 * swallowed.
 */
package com.evmenex.video;

import android.media.MediaPlayer;

final class HdBufferingListener
				implements android.media.MediaPlayer.OnBufferingUpdateListener {
	final HDVideoView view;

	HdBufferingListener(HDVideoView view) {
		this.view = view;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		try {
			if(view.mMediaPlayer != null && view.currentState != 0) {
				view.bufferPercentage = percent;
				if (view.onBufferingUpdateListener != null) {
					view.onBufferingUpdateListener.onBufferingUpdate(mp, percent);
				}
			}
		}catch (Exception e) {
		}		
	}
}
