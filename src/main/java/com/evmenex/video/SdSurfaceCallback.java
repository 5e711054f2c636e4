/*
 * Binds the SurfaceHolder lifecycle to the SD player. Creation either reattaches and resumes a
 * player in state 6 with target 7 or calls openVideo. A size change starts playback when the
 * surface equals the video size. Destruction releases the player unless it is kept.
 */
package com.evmenex.video;

import android.util.Log;
import android.view.SurfaceHolder;

final class SdSurfaceCallback implements SurfaceHolder.Callback {
	final SDVideoView view;

	SdSurfaceCallback(SDVideoView view) {
		this.view = view;
	}

	public void surfaceCreated(SurfaceHolder holder) {
        Log.i("_ADJNI_", "SVV["+(view.mediaplayer!=null?view.mediaplayer.fragment_id:0)+"]surfaceCreated1");
        view.mSurfaceHolder = holder;
		view.mSurface = view.mSurfaceHolder.getSurface();
		if (this.view.mMediaPlayer != null && view.mCurrentState == 6 && view.mTargetState == 7) {
			try{
				view.mMediaPlayer.setDisplay(this.view.mSurfaceHolder);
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
        Log.i("_ADJNI_", "SVV["+(view.mediaplayer!=null?view.mediaplayer.fragment_id:0)+"]surfaceChanged1 to " + w + " x " + h);
        view.mSurfaceHolder = holder;
		view.mSurfaceWidth = w;
		// These values are kept for SdPreparedListener, which starts playback only when they equal
		// the video size.
		view.mSurfaceHeight = h;

		boolean isValidState = (view.mTargetState == 3);
		boolean hasValidSize = (view.mVideoWidth == w && view.mVideoHeight == h);
		if (this.view.mMediaPlayer != null && isValidState && hasValidSize) {
			// A seek still pending from preparation is applied before start.
			if (view.mSeekWhenPrepared != 0) {
				view.seekTo(view.mSeekWhenPrepared);
			}
			view.start();
			if (view.mMediaController != null) {
				if (view.mMediaController.isShowing()) {
					view.mMediaController.hide();
				}
				view.mMediaController.show();
			}
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("_ADJNI_", "SVV["+(view.mediaplayer!=null?view.mediaplayer.fragment_id:0)+"]surfaceDestroyed1");
        // Holder and surface are cleared before any early return, so a kept player is never handed
        // the destroyed surface.
        view.mSurfaceHolder = null;
        view.mSurface = null;
		if (view.mMediaController != null) view.mMediaController.hide();
		
		if(view.mediaplayer==null) return;
		// With inBackground 2 or mCurrentState 6 the player stays alive across surface loss;
		// otherwise release(true) runs.
		if(view.mediaplayer.inBackground==2) return;

		if(view.mCurrentState!=6) {
			view.release(true);
		}
	}
}
