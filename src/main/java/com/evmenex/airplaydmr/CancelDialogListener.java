/*
 * Dialog click handler that cancels, dismisses and nulls the purchase screen's load-failure dialog
 * if one is set; the null check makes a repeat click do nothing.
 */
package com.evmenex.airplaydmr;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final WaxPlayerPurchase purchase;

	CancelDialogListener(WaxPlayerPurchase purchase) {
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
