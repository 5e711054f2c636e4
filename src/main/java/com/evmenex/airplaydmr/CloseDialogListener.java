/*
 * Dialog click handler that cancels, dismisses and nulls the purchase screen's load-failure dialog
 * if one is set; a repeat click finds null and does nothing.
 */
package com.evmenex.airplaydmr;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {
	final WaxPlayerPurchase purchase;

	CloseDialogListener(WaxPlayerPurchase purchase) {
		this.purchase = purchase;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (purchase.loadFailDialog != null) {
			purchase.loadFailDialog.cancel();
			purchase.loadFailDialog.dismiss();
			purchase.loadFailDialog = null;
		}
	}
}
