package com.evmenex.video;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class AudioCompletionListener implements IMediaPlayer.OnCompletionListener {
	final SDAudioView audioView;

	AudioCompletionListener(SDAudioView view) {
		audioView = view;
	}

	@Override
	public final void onCompletion(IMediaPlayer mp) {
		// 5 = playback completed
		audioView.currentState = 5;
		audioView.targetState = 5;
		if (audioView.completionListener != null) audioView.completionListener.onCompletion(mp);
	}
}
