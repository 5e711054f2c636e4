package com.evmenex.video;

import java.util.TimerTask;

final class CursorHideTask extends TimerTask {
	/**
	 * Runs on the Timer thread. cancelHideTimer is called before HideCursor.
	 */
	@Override
	public final void run() {
		CursorWindow.cancelHideTimer();
		CursorWindow.HideCursor();
	}
}
