/*
 * Turns a click on its view into a Back key press sent to the menu window's listener, and does
 * nothing while no listener is set.
 */
package com.evmenex.droidsender.doodle;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyClickListener implements View.OnClickListener {
	final DoodleMenu.MenuWindow window;

	BackKeyClickListener(DoodleMenu.MenuWindow menuWindow) {
		window = menuWindow;
	}

	public final void onClick(View v) {
		if (window.mDoodleMenuListener != null)
			window.mDoodleMenuListener.onDrawKeyPress(KeyEvent.KEYCODE_BACK);
	}
}
