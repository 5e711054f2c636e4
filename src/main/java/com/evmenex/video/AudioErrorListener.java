package com.evmenex.video;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class AudioErrorListener implements IMediaPlayer.OnErrorListener {
	final SDAudioView audioView;

	AudioErrorListener(SDAudioView view) {
		audioView = view;
	}

	@Override
	public final boolean onError(IMediaPlayer mp, int what, int extra) {
		// -1 = error
		audioView.currentState = -1;
		audioView.targetState = -1;
		if (audioView.errorListener != null) audioView.errorListener.onError(mp, what, extra);
		return true;
	}
}
