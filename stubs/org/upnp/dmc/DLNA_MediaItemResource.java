/*
 * Stand-in for the native UPnP control point's item resource: one res element (URL, size, resolution).
 */
package org.upnp.dmc;

public class DLNA_MediaItemResource {
	public long m_Size = -1;
	public String m_Resolution = "";
	public String m_Uri = "";
}
