package com.evmenex.droidsender.remote.session;

/**
 * The AirPlay bridge under the name the DLNA casting code uses: the same bridge, its session and
 * player.
 */
public class RemotePlayerBridge extends com.evmenex.droidsender.airplay.client.RemotePlayerBridge {
}
