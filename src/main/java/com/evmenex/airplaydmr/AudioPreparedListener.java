/*
 * Prepared callback for an SDAudioView's IMediaPlayer. Under WaxPlayService.audioViewLock it sets
 * the service's current view player to status 3, but only if that player exists, has a view and
 * carries the same client id as the view that prepared.
 */
package com.evmenex.airplaydmr;

import com.evmenex.video.SDAudioView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

final class AudioPreparedListener implements IMediaPlayer.OnPreparedListener {
	final WaxPlayService service;
	final SDAudioView audioView;

	AudioPreparedListener(WaxPlayService service, SDAudioView view) {
		this.service = service;
		this.audioView = view;
	}

	@Override
	public final void onPrepared(IMediaPlayer mp) {
		try {
			synchronized (WaxPlayService.audioViewLock) {
				// The client-id match keeps a callback from a view that has since been replaced
				// from changing the current player.
				if (WaxPlayService.sDAudioViewPlayer != null
						&& WaxPlayService.sDAudioViewPlayer.view != null
						&& WaxPlayService.sDAudioViewPlayer.clientId.equals(audioView.client_id)) {
					WaxPlayService.sDAudioViewPlayer.status = 3;
				}
			}
		} catch (Exception e) {
		} catch (Throwable e) {
		}
	}
}
