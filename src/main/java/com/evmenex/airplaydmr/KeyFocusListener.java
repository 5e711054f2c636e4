/*
 * Key listener that, on key-down of D-pad up, D-pad down, Back or Escape, moves focus to a fixed
 * button and consumes the event; other keys and every key-up event are returned unhandled.
 */
package com.evmenex.airplaydmr;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

final class KeyFocusListener implements View.OnKeyListener {
	final WaxPlayerPurchase purchase;
	final Button button;

	private KeyFocusListener(WaxPlayerPurchase purchase, Button button) {
		this.purchase = purchase;
		this.button = button;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP
					|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN
					|| keyCode == KeyEvent.KEYCODE_BACK
					|| keyCode == KeyEvent.KEYCODE_ESCAPE) {
				button.requestFocus();
				// Returning true marks the event handled, so the view's own key handling does not
				// act on it.
				return true;
			}
		}
		return false;
	}
}
