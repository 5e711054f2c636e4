/*
 * Binder that carries the WaxPlayService it was created with and returns it from getService.
 */
package com.evmenex.airplaydmr;

import android.os.Binder;

final class ServiceBinder extends Binder {
	final WaxPlayService service;

	ServiceBinder(WaxPlayService service) {
		this.service = service;
	}

	private WaxPlayService getService() {
		return service;
	}
}
