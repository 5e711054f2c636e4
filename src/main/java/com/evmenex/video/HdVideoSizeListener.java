/*
 * Refreshes the view's video size from MediaPlayer when it changes, recomputes the aspect ratio
 * and layout, and forwards the change to the client listener.
 */
package com.evmenex.video;

import android.media.MediaPlayer;
import android.util.Log;

final class HdVideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
	final HDVideoView view;

	HdVideoSizeListener(HDVideoView view) {
		this.view = view;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		try{
            Log.i("_ADJNI_", "HVV["+(view.mediaplayer!=null?view.mediaplayer.fragment_id:0)+"]onVideoSizeChanged: (" + width + "x" + height + ")");
			
			if(view.mMediaPlayer != null && view.currentState != 0) {
				// The size is reread from mp; the callback's width and height are only logged and
				// forwarded.
				view.videoWidth = mp.getVideoWidth();
				view.videoHeight = mp.getVideoHeight();
				// If either dimension is zero, the ratio and layout are skipped, so the ratio
				// never becomes infinite or NaN.
				if (view.videoWidth != 0 && view.videoHeight != 0) {
					view.videoAspectRatio = (float)view.videoWidth / view.videoHeight;
					view.setVideoLayout(view.videoLayout, view.layoutAspect);
		        }
				if (view.mOnVideoSizeChangedListener != null) {
					view.mOnVideoSizeChangedListener.onVideoSizeChanged(view.mMediaPlayer, width, height);
				}
			}
		}catch (Exception e) {
		}
	}

}
