/*
 * Stand-in for the native UPnP control point's result type of the same name; only passed through
 * the callback interface, which nothing answers with it here.
 */
package org.upnp.dmc;

public class DLNA_ConnectionInfo {
}
