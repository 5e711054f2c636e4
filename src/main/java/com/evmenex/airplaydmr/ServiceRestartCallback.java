/*
 * On update, calls rar() only when the lite flag and airplayerLoaded are both set, then clears the
 * lite flag, reapplies the multi-player setting and requests a service restart with (1, 1).
 */
package com.evmenex.airplaydmr;

import com.evmenex.droidsender.delegate.UpdateCallback;

final class ServiceRestartCallback implements UpdateCallback {
	final WaxPlayService service;
	
	ServiceRestartCallback(WaxPlayService service) {
		this.service=service;
	}
	
	@Override
	public final void onUpdate() {
		if (WaxPlayService.AIRPIN_IS_LITE && WaxPlayService.airplayerLoaded) {
			WaxPlayService.rar();
		}
		WaxPlayService.AIRPIN_IS_LITE=false;
		WaxPlayService.applyMultiPlayerSetting(WaxPlayService._self);
		WaxPlayService.requestRestartService(1, 1);
	}
}
