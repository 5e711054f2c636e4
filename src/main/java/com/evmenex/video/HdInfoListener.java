/*
 * Forwards MediaPlayer info events to the client listener while mMediaPlayer exists and
 * currentState is not 0, and returns true on every path.
 */
package com.evmenex.video;

import android.media.MediaPlayer;

final class HdInfoListener implements android.media.MediaPlayer.OnInfoListener  {
	final HDVideoView view;

	HdInfoListener(HDVideoView view) {
		this.view = view;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		try {
			if(view.mMediaPlayer != null && view.currentState != 0) {
				if (view.onInfoListener != null) {
					view.onInfoListener.onInfo(mp, what, extra);			
				}
				return true;
			}
		}catch (Exception e) {
		}
		return true;
	}
}
