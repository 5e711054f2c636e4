/*
 * Stand-in for the HWS cast SDK (an outside library that can't be had here): it keeps the cast
 * parameters that the service hands it, the device name and the cast PIN.
 */
package com.evmenex.ui;

import android.content.Context;

public class WaxPlayer4Hws {
	public static String castName = "";
	public static String castPin = "";

	public static synchronized void HWS_SetCastParams(Context context, String name, boolean pinEnabled, String pin, int width, int height) {
		castName = name;
		castPin = pin;
	}
}
