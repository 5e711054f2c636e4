/*
 * Stand-in for the screen-mirroring sender engine (its native encoder and stream server can't be
 * had here): it names the mirror stream's URI on this device and this device's address, and
 * passes a renderer password on unchanged.
 */
package com.evmenex.droidsender;

import com.evmenex.droidsender.delegate.Global;

public class SenderService {
	/** The port of the mirror stream. */
	public static int MIRROR_PORT = 49152;

	public static String gsa() {
		return "http://" + ia() + ":" + MIRROR_PORT + "/mirror.ts";
	}

	public static String ia() {
		return Global.getLocalIpAddr("");
	}

	public static String cd(String password, int mode) {
		return password;
	}
}
