/*
 * Logs each completed MediaPlayer seek and forwards it to the client's seek-complete listener, but
 * only while mMediaPlayer exists and currentState is not 0; exceptions are swallowed.
 */
package com.evmenex.video;

import android.media.MediaPlayer;
import android.util.Log;

final class HdSeekListener implements MediaPlayer.OnSeekCompleteListener {
	final HDVideoView view;

	HdSeekListener(HDVideoView view) {
		this.view = view;
	}
	
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		try {
            Log.i("_ADJNI_", "HVV["+(view.mediaplayer!=null?view.mediaplayer.fragment_id:0)+"]onSeekComplete");

			if(view.mMediaPlayer != null && view.currentState != 0) {
				if (view.onSeekCompleteListener != null) {
					view.onSeekCompleteListener.onSeekComplete(mp);			
				}
			}
		}catch (Exception e) {
		}		
	}
}
