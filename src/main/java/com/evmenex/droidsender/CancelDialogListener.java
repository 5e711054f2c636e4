/*
 * Negative-button handler that cancels, dismisses and clears the activity's confirm dialog so the
 * next dialog starts from null. It does nothing when no dialog is open.
 */
package com.evmenex.droidsender;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener 
{
	final SenderActivity activity; 
	CancelDialogListener(SenderActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
    	if (activity.confirmDialog!=null) {
    		activity.confirmDialog.cancel();
    		activity.confirmDialog.dismiss();
    		activity.confirmDialog = null;
    	}
	}
}
