/*
 * Turns player errors into the error state of an SDVideoView. Both states become -1, the
 * controller is hidden, and the caller's listener, if any, receives the codes. It always returns
 * true, whatever that listener returns and even when the view is idle or has no player, so every
 * error is reported back to the player as handled.
 */
package com.evmenex.video;

import android.util.Log;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class VideoErrorListener implements IMediaPlayer.OnErrorListener {
	final SDVideoView videoView;
	VideoErrorListener(SDVideoView view)
	{
		videoView = view;
	}

	@Override
	public final boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
		try {
			Log.i("_ADJNI_", "SVV[" + ((videoView.mediaplayer!=null)?videoView.mediaplayer.fragment_id:0) + "]Error: " + framework_err + ", " + impl_err);
			// 0 = idle
			if (videoView.mMediaPlayer == null || videoView.mCurrentState == 0) return true;
			// -1 = error
			videoView.mCurrentState = -1;
			videoView.mTargetState = -1;
			if (videoView.mMediaController != null) videoView.mMediaController.hide();
			/* If an error handler has been supplied, use it and finish. */
			if (videoView.mOnErrorListener != null)
			{
				if (videoView.mOnErrorListener.onError(videoView.mMediaPlayer, framework_err, impl_err))
				{
					return true;
				}
			}
		} catch( Exception ex ) {}
		return true;
	}
}
