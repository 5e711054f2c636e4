/*
 * Refreshes the SD view's video size from IMediaPlayer when it changes, recomputes the aspect
 * ratio and layout, and passes the change on to the client listener.
 */
package com.evmenex.video;

import android.util.Log;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class SdVideoSizeListener implements IMediaPlayer.OnVideoSizeChangedListener {
	final SDVideoView view;

	SdVideoSizeListener(SDVideoView view) {
		this.view = view;
	}

	@Override
	public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
						    		int sar_num,
                           			int sar_den) {
		try{
            Log.i("_ADJNI_", "SVV["+(view.mediaplayer!=null?view.mediaplayer.fragment_id:0)+"]onVideoSizeChanged: (" + width + "x" + height + ")");
			
			if(view.mMediaPlayer != null && view.mCurrentState != 0) {
				// The stored size comes from mp; the callback's width and height are only logged
				// and forwarded, together with sar_num and sar_den.
				view.mVideoWidth = mp.getVideoWidth();
				view.mVideoHeight = mp.getVideoHeight();
				// Both dimensions must be nonzero, or the ratio would be infinite or NaN; 1280x720
				// gives 1.78.
				if (view.mVideoWidth != 0 && view.mVideoHeight != 0) {
					view.mVideoAspectRatio = (float)view.mVideoWidth / view.mVideoHeight;
					view.setVideoLayout(view.mVideoLayout, view.mRequestedAspectRatio);
		        }
				if (view.mOnVideoSizeChangedListener != null) {
					view.mOnVideoSizeChangedListener.onVideoSizeChanged(view.mMediaPlayer, width, height,
							sar_num, sar_den);
				}
			}
		}catch (Exception e) {
		}
	}

}
