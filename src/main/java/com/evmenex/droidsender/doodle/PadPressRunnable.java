/*
 * Sends one key for the pad's zone as it stands when this runs.
 */
package com.evmenex.droidsender.doodle;

final class PadPressRunnable implements Runnable {
	final DirectionPadView pad;

	PadPressRunnable(DirectionPadView view) {
		pad = view;
	}

	public final void run() {
		pad.dispatchKey(pad.activeZone);
	}
}
