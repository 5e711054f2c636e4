/*
 * Key listener that, on the press of Back or Escape, cancels and then dismisses its CustomDialog.
 */
package com.evmenex.droidsender.delegate;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyDismissListener implements DialogInterface.OnKeyListener
{
	final CustomDialog dialog;
	final CustomDialog.Builder builder;

	BackKeyDismissListener( CustomDialog.Builder bd, CustomDialog dialog )
	{
		this.builder = bd;
		this.dialog = dialog;
	}
	
	public final boolean onKey( DialogInterface dialogInterface, int keyCode, KeyEvent event )
	{
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				dialog.cancel();
				dialog.dismiss();
			}
		// Returning false reports the key as not consumed, so the dialog's own key handling still
		// gets it.
		return false;
	}
}
