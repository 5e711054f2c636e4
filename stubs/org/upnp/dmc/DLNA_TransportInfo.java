/*
 * Stand-in for the native UPnP control point's GetTransportInfo result.
 */
package org.upnp.dmc;

public class DLNA_TransportInfo {
	public String cur_transport_state;

	/** Of the result, the app reads the state. */
	public DLNA_TransportInfo(String cur_transport_state, String cur_transport_status, String cur_speed) {
		this.cur_transport_state = cur_transport_state;
	}
}
