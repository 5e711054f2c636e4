/*
 * Receives the bound UPnP service: connecting stores its binder in DlnaMediaServer.upnpService and
 * registers the local device if one exists; disconnecting only logs, so upnpService stays set
 * until stop clears it.
 */
package com.evmenex.droidsender.delegate;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import org.fourthline.cling.android.AndroidUpnpService;

final class UpnpServiceConnection implements ServiceConnection
{
	public final void onServiceDisconnected( ComponentName name )
	{
		Log.w(Global.LOGTAG, "UPnP Service2 is stopped");
	}
	
	public final void onServiceConnected( ComponentName name, IBinder service )
	{
		Log.w(Global.LOGTAG, "UPnP Service2 is started");
		// Publishes the device built by start2; bindService is requested only after that build
		// step has run.
		DlnaMediaServer.upnpService=(AndroidUpnpService)service;	       
		org.fourthline.Utils.UPNP_SERVICE_CREATED = true;
		// localDevice stays null when start2 failed to build the device, and then nothing is
		// registered.
		if (DlnaMediaServer.getLocalDevice() != null)
			DlnaMediaServer.upnpService.getRegistry().addDevice(DlnaMediaServer.getLocalDevice());		
	}	
}
