/*
 * Applies stream rotation only when output goes through mTextureView: it stores the angle, sets
 * the mediaplayer's zoomState to 2 for 90 or 270 degrees, and redoes the layout with mode 1
 * whatever mVideoLayout holds.
 */
package com.evmenex.video;

import android.util.Log;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class SdVideoRotateListener implements IMediaPlayer.OnVideoRotateListener {
	final SDVideoView view;

	SdVideoRotateListener(SDVideoView view) {
		this.view = view;
	}

	@Override
	public void onVideoRotate(IMediaPlayer mp, int rotate){
		try{
            Log.i("_ADJNI_", "SVV["+(view.mediaplayer!=null?view.mediaplayer.fragment_id:0)+"]onVideoRotateChanged: (" + rotate + ")");
			if(view.mMediaPlayer != null && view.mCurrentState != 0) {
				if(view.mTextureView!=null) {
					view.mVideoRotation = rotate;
					// At 0 or 180 degrees, zoomState is left as it was.
					if(view.mediaplayer!=null && (rotate==90 || rotate==270)){
						view.mediaplayer.zoomState = 2;
					}
					view.setVideoLayout(1, view.mRequestedAspectRatio);
				}
			}
		}catch (Exception e) {
		}		
	}
}
