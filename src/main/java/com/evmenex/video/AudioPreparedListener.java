package com.evmenex.video;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The audio player is prepared: the client hears of it, a pending seek is applied and, since the
 * player does not start by itself, playback starts when it was asked for.
 */
final class AudioPreparedListener implements IMediaPlayer.OnPreparedListener {
	final SDAudioView audioView;

	AudioPreparedListener(SDAudioView view) {
		audioView = view;
	}

	@Override
	public final void onPrepared(IMediaPlayer mp) {
		// 0 = idle, 2 = prepared, 3 = playing
		if (audioView.mMediaPlayer == null || audioView.currentState == 0) return;
		audioView.currentState = 2;
		if (audioView.preparedListener != null) audioView.preparedListener.onPrepared(mp);
		if (audioView.seekPosition != 0) audioView.seekTo(audioView.seekPosition);
		if (audioView.targetState == 3) audioView.start();
	}
}
