/*
 * Handles end of playback for an SDVideoView and ignores it when the view has no player or is
 * idle. Otherwise both states become completed, the media controller is hidden, and the caller's
 * listener is called with the view's own player rather than the one passed in.
 */
package com.evmenex.video;

import android.util.Log;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class VideoCompletionListener implements IMediaPlayer.OnCompletionListener {
	final SDVideoView videoView;
	VideoCompletionListener(SDVideoView view)
	{
		videoView = view;
	}

	@Override
	public final void onCompletion(IMediaPlayer mp) {
		try {
			Log.i("_ADJNI_", "SVV[" + ((videoView.mediaplayer!=null)?videoView.mediaplayer.fragment_id:0) + "]onCompletion" );
			// 0 = idle
			if (videoView.mMediaPlayer == null || videoView.mCurrentState == 0) return;
			// 5 = playback completed
			videoView.mCurrentState = 5;
			videoView.mTargetState = 5;
			if (videoView.mMediaController != null) videoView.mMediaController.hide();
			if (videoView.mOnCompletionListener != null) videoView.mOnCompletionListener.onCompletion(videoView.mMediaPlayer);
		} catch( Exception ex ) {}
	}
}
