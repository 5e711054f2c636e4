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
	
	public final boolean onKey( DialogInterface dialoginterface, int i, KeyEvent keyevent )
	{
		// Only back or escape closes the dialog, and only on key-down, so the key-up that follows
		// does nothing.
		if (i == KeyEvent.KEYCODE_BACK || i == KeyEvent.KEYCODE_ESCAPE)
			if (keyevent.getAction() == KeyEvent.ACTION_DOWN) {
				dialog.cancel();
				dialog.dismiss();
			}
		// Returning false leaves the key event unconsumed.
		return false;
	}
}
