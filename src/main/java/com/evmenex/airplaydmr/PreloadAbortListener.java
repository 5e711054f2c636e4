/*
 * On cancel, calls WaxPlayService.opr with -1 and the shared ad and ssp values, but only when
 * preloaderLoaded is set.
 */
package com.evmenex.airplaydmr;

import com.evmenex.droidsender.delegate.CancelCallback;

final class PreloadAbortListener implements CancelCallback {
	final WaxPlayService service;
	
	PreloadAbortListener(WaxPlayService service) {
		this.service = service;
	}
	
	@Override
	public final void onCancel()
	{
		if (WaxPlayService.preloaderLoaded)
		{
			WaxPlayService.opr(-1, WaxPlayService.ad, WaxPlayService.ssp);
		}
	}
}
