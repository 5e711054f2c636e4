/*
 * Stand-in for Cling's Android UPnP service interface (Cling isn't served; jUPnP, its successor,
 * has no Android part): what a bound AndroidUpnpServiceImpl hands its clients.
 */
package org.fourthline.cling.android;

import org.jupnp.UpnpService;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

public interface AndroidUpnpService {
	UpnpService get();

	ControlPoint getControlPoint();

	Registry getRegistry();
}
