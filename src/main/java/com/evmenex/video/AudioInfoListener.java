package com.evmenex.video;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class AudioInfoListener implements IMediaPlayer.OnInfoListener {
	final SDAudioView audioView;

	AudioInfoListener(SDAudioView view) {
		audioView = view;
	}

	@Override
	public final boolean onInfo(IMediaPlayer mp, int what, int extra) {
		if (audioView.infoListener != null) audioView.infoListener.onInfo(mp, what, extra);
		return true;
	}
}
