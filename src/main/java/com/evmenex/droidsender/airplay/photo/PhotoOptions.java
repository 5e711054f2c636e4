package com.evmenex.droidsender.airplay.photo;

/**
 * How photos sent to an AirPlay receiver change.
 */
public final class PhotoOptions {
	/** The AirPlay photo transition: "None", "Dissolve", "SlideLeft" or "SlideRight". */
	public static String transition = "Dissolve";

	public static String getTransition() {
		return transition;
	}
}
