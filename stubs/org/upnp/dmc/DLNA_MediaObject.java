/*
 * Stand-in for the native UPnP control point's object details: an item's resources and date.
 */
package org.upnp.dmc;

import java.util.ArrayList;
import java.util.List;

public class DLNA_MediaObject {
	public List<DLNA_MediaItemResource> itemresource = new ArrayList<DLNA_MediaItemResource>();
	public String m_Date = "";
}
