package com.evmenex.droidsender;

import com.evmenex.airplaydmr.WaxPlayService;
import com.evmenex.droidsender.delegate.Global;

/**
 * After a local play: waits until the receiver's player has shown it and finished, then plays
 * the playlist's next entry, unless another play was started in the meantime.
 */
final class PlaybackRunnable implements Runnable
{
	final SenderActivity activity;

	PlaybackRunnable(SenderActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		int count = SenderActivity.playCount;
		// The player has up to 10 s to start showing the item.
		for (int wait = 0; wait < 10000 && WaxPlayService.mediaplayer == null; wait += 200) {
			if (Global.serviceExiting || count != SenderActivity.playCount)
				return;
			Global.do_sleep(200);
		}
		while (WaxPlayService.mediaplayer != null) {
			if (Global.serviceExiting || count != SenderActivity.playCount)
				return;
			Global.do_sleep(200);
		}
		SenderApplication app = SenderApplication.getInstance();
		if (count == SenderActivity.playCount && SenderApplication.activity != null && app != null)
			app.playNext(true);
	}
}
