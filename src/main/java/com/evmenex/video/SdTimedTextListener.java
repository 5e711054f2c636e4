/*
 * Forwards each timed-text event from IMediaPlayer to the client listener, but only while
 * mMediaPlayer exists and mCurrentState is not 0; exceptions are swallowed.
 */
package com.evmenex.video;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

final class SdTimedTextListener implements IMediaPlayer.OnTimedTextListener {
	final SDVideoView view;

	SdTimedTextListener(SDVideoView view) {
		this.view = view;
	}

	@Override
	public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
		try{
			if(view.mMediaPlayer != null && view.mCurrentState != 0) {
				if (view.mOnTimedTextListener != null) {
					view.mOnTimedTextListener.onTimedText(mp, text);
				}
			}
		}catch (Exception e) {
		}
	}
}
