/*
 * On a MediaPlayer error, logs both codes, sets current and target state to -1, hides the
 * controller and offers the error to the client listener.
 */
package com.evmenex.video;

import android.media.MediaPlayer;
import android.util.Log;

final class HdErrorListener implements MediaPlayer.OnErrorListener {
	final HDVideoView view;

	HdErrorListener(HDVideoView view) {
		this.view = view;
	}

	@Override
	public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
		try{
            Log.i("_ADJNI_", "HVV["+(view.mediaplayer!=null?view.mediaplayer.fragment_id:0)+"]Error: " + framework_err + ", " + impl_err);
			
			if(view.mMediaPlayer != null && view.currentState != 0) {
				view.currentState = -1;
				view.targetState = -1;
				if (view.mediaController != null) {
					view.mediaController.hide();
				}
	
				/* If an error handler has been supplied, use it and finish. */
		        if (view.onErrorListener != null) {
		            if (view.onErrorListener.onError(view.mMediaPlayer, framework_err, impl_err)) {
		                return true;
		            }
		        }
			}
			// Every path returns true, which tells MediaPlayer the error was handled, so it does
			// not go on to call the completion listener; a false return from the client does not
			// change that.
			return true;
		}catch (Exception e) {
		}
		return true;
	}
}
