package com.evmenex.video;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class AudioSeekCompleteListener implements IMediaPlayer.OnSeekCompleteListener {
	final SDAudioView audioView;

	AudioSeekCompleteListener(SDAudioView view) {
		audioView = view;
	}

	@Override
	public final void onSeekComplete(IMediaPlayer mp) {
		if (audioView.seekCompleteListener != null) audioView.seekCompleteListener.onSeekComplete(mp);
	}
}
