/*
 * Dialog click listener that cancels and then dismisses its CustomDialog, whichever button was
 * clicked.
 */
package com.evmenex.droidsender.delegate;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnClickListener
{
	final CustomDialog dialog;
	final CustomDialog.Builder builder;

	CancelDismissListener( CustomDialog.Builder bd, CustomDialog dialog)
	{
		this.builder = bd;
		this.dialog = dialog;
	}
	
	public final void onClick( DialogInterface dialogInterface, int which )
	{
		// Cancel runs before dismiss, so the dialog's cancel handling fires first.
		dialog.cancel();
		dialog.dismiss();
	}
}
