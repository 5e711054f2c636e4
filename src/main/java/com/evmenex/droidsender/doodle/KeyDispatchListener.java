/*
 * Turns the direction pad's callbacks into Android D-pad key codes and forwards each one as a key
 * press to the menu window's listener. Up, down, left and right map to the matching DPAD codes,
 * and select maps to DPAD_CENTER. The listener is read on each call, so one attached later is
 * used, and calls made while none is set are dropped.
 */
package com.evmenex.droidsender.doodle;

import android.view.KeyEvent;

final class KeyDispatchListener implements DirectionKeyListener {
	final DoodleMenu.MenuWindow window;

	KeyDispatchListener(DoodleMenu.MenuWindow menuWindow) {
		window = menuWindow;
	}

	public final void moveUp() {
		if (window.mDoodleMenuListener != null)
			window.mDoodleMenuListener.onDrawKeyPress(KeyEvent.KEYCODE_DPAD_UP);
	}

	public final void moveRight() {
		if (window.mDoodleMenuListener != null)
			window.mDoodleMenuListener.onDrawKeyPress(KeyEvent.KEYCODE_DPAD_RIGHT);
	}

	public final void select() {
		if (window.mDoodleMenuListener != null)
			window.mDoodleMenuListener.onDrawKeyPress(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	public final void moveLeft() {
		if (window.mDoodleMenuListener != null)
			window.mDoodleMenuListener.onDrawKeyPress(KeyEvent.KEYCODE_DPAD_LEFT);
	}

	public final void moveDown() {
		if (window.mDoodleMenuListener != null)
			window.mDoodleMenuListener.onDrawKeyPress(KeyEvent.KEYCODE_DPAD_DOWN);
	}
}
