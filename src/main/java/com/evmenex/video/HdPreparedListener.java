/*
 * Finishes MediaPlayer preparation: sets currentState 2 and targetState 3, notifies the client,
 * applies any pending seek, reads the video size and lays the view out, then starts playback if
 * the surface already matches the video.
 */
package com.evmenex.video;

import android.media.MediaPlayer;
import android.util.Log;

final class HdPreparedListener implements MediaPlayer.OnPreparedListener{
	final HDVideoView view;

	HdPreparedListener(HDVideoView view) {
		this.view = view;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		try{
            Log.i("_ADJNI_", "HVV["+(view.mediaplayer!=null?view.mediaplayer.fragment_id:0)+"]onPrepared");
			
			if(view.mMediaPlayer != null && view.currentState != 0) {
				view.currentState = 2;
				view.targetState = 3;
	
				if (view.onPreparedListener != null) {
					view.onPreparedListener.onPrepared(view.mMediaPlayer);
				}
				if (view.mediaController != null) {
					view.mediaController.setEnabled(true);
				}
				long seekToPosition = view.seekWhenPrepared;  // seekWhenPrepared may be changed after seekTo() call
				if (seekToPosition != 0) {
					view.seekTo(seekToPosition);
				}
				// Example: 1920x1080 gives videoAspectRatio 1920/1080 ≈ 1.78; a zero dimension
				// skips the ratio and the layout.
				view.videoWidth = mp.getVideoWidth();
				view.videoHeight = mp.getVideoHeight();
	
				if (view.videoWidth != 0 && view.videoHeight != 0) {
					view.videoAspectRatio = (float)view.videoWidth / view.videoHeight;
		            view.setVideoLayout(view.videoLayout, view.layoutAspect);
		            // Playback starts here only when the surface already has the video's size;
		            // otherwise HdSurfaceCallback.surfaceChanged starts it once the sizes match.
		            boolean prepare_done = 
		                    (view.surfaceWidth == view.videoWidth && view.surfaceHeight == view.videoHeight);
		            if (prepare_done) {
		            	if (view.targetState == 3) {
		                    view.start();
		                    if (view.mediaController != null) {
		                        view.mediaController.show();
		                    }
		                } else if (!view.isPlaying() &&
		                        (seekToPosition != 0 || view.getCurrentPosition() > 0)) {
		                	if (view.mediaController != null) {
		                		view.mediaController.show(0);
		        			}
		                }
		            }
		        } else {
		        	// With no known video size, start is not held back waiting for the surface.
		        	if (view.targetState == 3) {
		        		view.start();
		        	}
		        }
			}
		}catch (Exception e) {
		}
		// These lines sit outside the try, so they run even when the guard skipped the body or an
		// exception was swallowed.
		view.startTime = System.currentTimeMillis();
		view.reCal片子();
    }
}
