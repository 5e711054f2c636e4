/*
 * Stand-in for Cling's Android UPnP service: a bound service that runs jUPnP's UpnpServiceImpl
 * and hands its clients a binder that is the AndroidUpnpService.
 */
package org.fourthline.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {
	protected UpnpService upnpService;
	protected Binder binder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		// Without its runtime check, which would ask for jUPnP's Android configuration.
		upnpService = new UpnpServiceImpl(new DefaultUpnpServiceConfiguration(false) {
		});
		upnpService.startup();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		upnpService.shutdown();
		super.onDestroy();
	}

	protected class LocalBinder extends Binder implements AndroidUpnpService {
		public UpnpService get() {
			return upnpService;
		}

		public ControlPoint getControlPoint() {
			return upnpService.getControlPoint();
		}

		public Registry getRegistry() {
			return upnpService.getRegistry();
		}
	}
}
