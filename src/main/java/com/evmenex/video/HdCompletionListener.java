/*
 * On MediaPlayer completion, moves the view's current and target state to 5, hides the media
 * controller and forwards the event to the client listener with view.mMediaPlayer. Nothing changes
 * when mMediaPlayer is null or currentState is 0, and exceptions are swallowed.
 */
package com.evmenex.video;

import android.media.MediaPlayer;
import android.util.Log;

final class HdCompletionListener implements MediaPlayer.OnCompletionListener{
	final HDVideoView view;

	HdCompletionListener(HDVideoView view) {
		this.view = view;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		try{
            Log.i("_ADJNI_", "HVV["+(view.mediaplayer!=null?view.mediaplayer.fragment_id:0)+"]onCompletion");
			
			if(view.mMediaPlayer != null && view.currentState != 0) {
				view.currentState = 5;
				view.targetState = 5;
				if (view.mediaController != null) {
					view.mediaController.hide();
				}
				if (view.onCompletionListener != null) {
					view.onCompletionListener.onCompletion(view.mMediaPlayer);
				}
			}
		}catch (Exception e) {
		}
	}
}
