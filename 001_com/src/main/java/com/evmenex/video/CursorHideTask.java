package com.evmenex.video;

import java.util.TimerTask;

final class CursorHideTask extends TimerTask {
	/**
	 * Runs on the Timer thread. beforeHideCursor is called before HideCursor.
	 */
	@Override
	public final void run() {
		CursorWindow.beforeHideCursor();
		CursorWindow.HideCursor();
	}
}
