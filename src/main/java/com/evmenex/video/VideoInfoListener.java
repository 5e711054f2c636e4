/*
 * Forwards player info events to the caller's listener while the SDVideoView has a player and is
 * not idle. A rotation-changed event with a non-zero angle is also passed to
 * mInternalVideoRotateListener, inside its own try, so a failure there is only logged. It always
 * returns true.
 */
package com.evmenex.video;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class VideoInfoListener implements IMediaPlayer.OnInfoListener {
	final SDVideoView videoView;
	VideoInfoListener(SDVideoView view)
	{
		videoView = view;
	}

	@Override
	public final boolean onInfo(IMediaPlayer player, int arg, int extra) {
		try {
			// 0 = idle
			if (videoView.mMediaPlayer == null || videoView.mCurrentState == 0) return true;
			if (videoView.mOnInfoListener != null) videoView.mOnInfoListener.onInfo(player, arg, extra);
			if (videoView.mMediaPlayer!=null && (arg == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED && extra!=0))
			{
				try {
					videoView.mInternalVideoRotateListener.onVideoRotate(player, extra);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} catch( Exception ex ) {}
		return true;
	}
}
