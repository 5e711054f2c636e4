/*
 * Forwards buffering progress from the player to an SDVideoView. The percentage is stored in
 * mBufferPercentage and passed to the caller's listener, unless the view has no player or is idle.
 * Exceptions are swallowed.
 */
package com.evmenex.video;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class VideoBufferingListener implements IMediaPlayer.OnBufferingUpdateListener {
	final SDVideoView videoView;
	VideoBufferingListener(SDVideoView view)
	{
		videoView = view;
	}

	@Override
	public final void onBufferingUpdate(IMediaPlayer mp, int percent) {
		try {
			// 0 = idle
			if (videoView.mMediaPlayer == null || videoView.mCurrentState == 0) return;
			videoView.mBufferPercentage = percent;
			if (videoView.mOnBufferingUpdateListener != null) videoView.mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
		} catch( Exception ex ) {}
	}
}
