/*
 * Ties the SurfaceHolder lifecycle to the HD player. On creation it reattaches and resumes a
 * player held in state 6 with target 7, and otherwise opens the video anew. On a size change it
 * starts playback once the surface matches the video. On destruction it releases the player unless
 * the player is being kept.
 */
package com.evmenex.video;

import android.util.Log;
import android.view.SurfaceHolder;

final class HdSurfaceCallback implements SurfaceHolder.Callback {
	final HDVideoView view;

	HdSurfaceCallback(HDVideoView view) {
		this.view = view;
	}

	public void surfaceCreated(SurfaceHolder holder) {
        Log.i("_ADJNI_", "HVV["+(view.mediaplayer!=null?view.mediaplayer.fragment_id:0)+"]surfaceCreated0");
        view.surfaceHolder = holder;
		view.surface = view.surfaceHolder.getSurface();
		if (this.view.mMediaPlayer != null && view.currentState == 6 
				&& view.targetState == 7) {
			try{
				view.mMediaPlayer.setDisplay(this.view.surfaceHolder);
			}catch (Exception e) {
				e.printStackTrace();
			}
	        view.resume();
	    } else {
	    	view.openVideo();
	    }
	}

	public void surfaceChanged(SurfaceHolder holder, int format,
			int w, int h) {
        Log.i("_ADJNI_", "HVV["+(view.mediaplayer!=null?view.mediaplayer.fragment_id:0)+"]surfaceChanged0 to " + w + " x " + h);
        view.surfaceHolder = holder;
		// Stored so HdPreparedListener can compare them with the video size.
		view.surfaceWidth = w;
		view.surfaceHeight = h;

		boolean isValidState = (view.targetState == 3);
		boolean hasValidSize = (view.videoWidth == w && view.videoHeight == h);
		if (this.view.mMediaPlayer != null && isValidState && hasValidSize) {
			// Any pending seek is applied before start so playback begins at that position.
			if (view.seekWhenPrepared != 0) {
				view.seekTo(view.seekWhenPrepared);
			}
			view.start();
			if (view.mediaController != null) {
				if (view.mediaController.isShowing()) {
					view.mediaController.hide();
				}
				view.mediaController.show();
			}
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("_ADJNI_", "HVV["+(view.mediaplayer!=null?view.mediaplayer.fragment_id:0)+"]surfaceDestroyed0");
        // Cleared before the early returns below, so the dead surface is never reused even when
        // the player is kept.
        view.surfaceHolder = null;
        view.surface = null;
		if (view.mediaController != null) view.mediaController.hide();
		
		// The player survives the surface when inBackground is 2 or currentState is 6; in any
		// other state it is released.
		if(view.mediaplayer==null) return;
		if(view.mediaplayer.inBackground==2) return;

		if(view.currentState!=6) {
			view.release(true);
		}
	}
}
