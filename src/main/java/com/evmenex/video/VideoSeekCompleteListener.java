/*
 * Logs each completed seek and passes it to the caller's seek listener of an SDVideoView, unless
 * the view has no player or is idle. Exceptions from that listener are swallowed.
 */
package com.evmenex.video;

import android.util.Log;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class VideoSeekCompleteListener implements IMediaPlayer.OnSeekCompleteListener {
	final SDVideoView videoView;
	VideoSeekCompleteListener(SDVideoView view)
	{
		videoView = view;
	}

	@Override
	public final void onSeekComplete(IMediaPlayer mp) {
		try {
			Log.i("_ADJNI_", "SVV[" + ((videoView.mediaplayer!=null)?videoView.mediaplayer.fragment_id:0) + "]onSeekComplete");
			// 0 = idle
			if (videoView.mMediaPlayer == null || videoView.mCurrentState == 0) return;
			if (videoView.mOnSeekCompleteListener != null) videoView.mOnSeekCompleteListener.onSeekComplete(mp);
		} catch( Exception ex ) {}
	}
}
