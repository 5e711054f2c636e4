/*
 * Shuts down UPnP on its own thread: the protocol controller stack if one exists, then the media
 * server, then all services under uiLock.
 */
package com.evmenex.droidsender.delegate;

import android.util.Log;

final class UpnpStopper extends Thread {
	final DlnaCastManager upnp;
	UpnpStopper(DlnaCastManager upnp) {
		super();
		this.upnp = upnp;
	}
	@Override
	public final void run()
	{
		if (upnp.upnpController != null) {
			Log.i(Global.LOGTAG, "UPnP Destroy...\n");
			upnp.upnpController.deinitUpnpProtocolControllerStack();
			upnp.upnpController = null;
		}
		DlnaCastManager.stopMediaServer();
		synchronized (DlnaCastManager.uiLock) {
			DlnaCastManager.closeAllServices();
		}
		Log.i(Global.LOGTAG, "UPnP Destroy done\n");
	}
}
