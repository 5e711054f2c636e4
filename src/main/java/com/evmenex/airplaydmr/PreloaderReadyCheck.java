/*
 * Reports readiness as true only when preloaderLoaded is set and opr(0, ad, ssp) returns 1; any
 * other result is false.
 */
package com.evmenex.airplaydmr;

import android.provider.Settings;

import com.evmenex.droidsender.delegate.ReadyCheck;

final class PreloaderReadyCheck implements ReadyCheck {
	final WaxPlayService service;
	
	PreloaderReadyCheck(WaxPlayService service) {
		this.service = service;
	}
	
	@Override
	public final boolean isReady()
	{
		// A null or empty ad is filled from ANDROID_ID when the service instance exists, even if
		// the preloader isn't loaded yet.
		if ((WaxPlayService.ad==null || WaxPlayService.ad.length()==0) && WaxPlayService._self!=null)
			WaxPlayService.ad=Settings.Secure.getString(WaxPlayService._self.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!WaxPlayService.preloaderLoaded)
		{
			return false;
		}
		else if (WaxPlayService.opr(0, WaxPlayService.ad, WaxPlayService.ssp) == 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
