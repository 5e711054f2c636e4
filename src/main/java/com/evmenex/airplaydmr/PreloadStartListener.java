/*
 * On start, calls WaxPlayService.opr with 1 and the shared ad and ssp values, but only when
 * preloaderLoaded is set.
 */
package com.evmenex.airplaydmr;

import com.evmenex.droidsender.delegate.StartCallback;

final class PreloadStartListener implements StartCallback {
	final WaxPlayService service;
	
	PreloadStartListener(WaxPlayService service) {
		this.service = service;
	}
	
	@Override
	public final void onStart()
	{
		if (WaxPlayService.preloaderLoaded)
		{
			WaxPlayService.opr(1, WaxPlayService.ad, WaxPlayService.ssp);
		}
	}
}
