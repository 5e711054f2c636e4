/*
 * Dialog click handler that cancels, dismisses and nulls the purchase screen's otherDialog if one
 * is set; the null check makes a repeat click do nothing.
 */
package com.evmenex.airplaydmr;

import android.content.DialogInterface;

final class CancelPurchaseDialogListener implements DialogInterface.OnClickListener {
	final WaxPlayerPurchase purchase;

	private CancelPurchaseDialogListener(WaxPlayerPurchase purchase) {
		this.purchase = purchase;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (purchase.otherDialog != null) {
			purchase.otherDialog.cancel();
			purchase.otherDialog.dismiss();
			purchase.otherDialog = null;
		}
	}
}
