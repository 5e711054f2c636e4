package com.evmenex.video;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class AudioBufferingListener implements IMediaPlayer.OnBufferingUpdateListener {
	final SDAudioView audioView;

	AudioBufferingListener(SDAudioView view) {
		audioView = view;
	}

	@Override
	public final void onBufferingUpdate(IMediaPlayer mp, int percent) {
		audioView.bufferPercentage = percent;
		if (audioView.bufferingUpdateListener != null) audioView.bufferingUpdateListener.onBufferingUpdate(mp, percent);
	}
}
