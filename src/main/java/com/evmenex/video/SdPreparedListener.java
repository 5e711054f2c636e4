/*
 * Finishes IMediaPlayer preparation for the SD view: sets mCurrentState 2 and mTargetState 3,
 * notifies the client, applies any pending seek, reads the video size and lays the view out, then
 * starts playback when the surface already matches.
 */
package com.evmenex.video;

import android.util.Log;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class SdPreparedListener implements IMediaPlayer.OnPreparedListener {
	final SDVideoView view;

	SdPreparedListener(SDVideoView view) {
		this.view = view;
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		try{		
            Log.i("_ADJNI_", "SVV["+(view.mediaplayer!=null?view.mediaplayer.fragment_id:0)+"]onPrepared");
			
			if(view.mMediaPlayer != null && view.mCurrentState != 0) {
				view.mCurrentState = 2;
				view.mTargetState = 3;
	
				if (view.mOnPreparedListener != null) {
					view.mOnPreparedListener.onPrepared(view.mMediaPlayer);
				}
				
				if (view.mSeekWhenPrepared != 0) {
				    long cachedpos = view.mSeekWhenPrepared;
					view.seekTo(cachedpos);
				}
				
				view.mVideoWidth = mp.getVideoWidth();
				view.mVideoHeight = mp.getVideoHeight();
	
				if (view.mVideoWidth != 0 && view.mVideoHeight != 0) {
					view.mVideoAspectRatio = (float)view.mVideoWidth / view.mVideoHeight;
		            view.setVideoLayout(view.mVideoLayout, view.mRequestedAspectRatio);
		            // Unlike the HD listener, this one never shows the controller; on a size
		            // mismatch, starting is left to the surface size callbacks.
		            boolean prepare_done = 
		                    (view.mSurfaceWidth == view.mVideoWidth && view.mSurfaceHeight == view.mVideoHeight);
		            		if (prepare_done && view.mTargetState == 3) {
		            			view.start();
		            		}
		        } else {
		        	// With no known video size, start does not wait for the surface.
		        	if (view.mTargetState == 3) {
		        		view.start();
		        	}
		        }
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
    }
}
