package org.fourthline;

/** Set once the UPnP service and the main service are created; the media scan runs faster then. */
public class Utils {
	public static boolean UPNP_SERVICE_CREATED = false;
	public static boolean MAIN_SERVICE_CREATED = false;
}
