/*
 * Calls WaxPlayService.exitNotify on Back or Escape, on key-down only, so a press calls it once.
 * It returns false, so the key is never consumed and the dialog's default handling still runs.
 */
package com.evmenex.airplaydmr;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class NoticeKeyListener implements DialogInterface.OnKeyListener 
{
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK 
		 || keyCode == KeyEvent.KEYCODE_ESCAPE) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				WaxPlayService.exitNotify();
			}
		}
		return false;
	}
}
