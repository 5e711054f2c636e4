/*
 * Dialog click handler that cancels, dismisses and nulls the purchase screen's exitDialog if one
 * is set; the null check makes a repeat click do nothing.
 */
package com.evmenex.airplaydmr;

import android.content.DialogInterface;

final class CancelThirdDialogListener implements DialogInterface.OnClickListener {
	final WaxPlayerPurchase purchase;

	CancelThirdDialogListener(WaxPlayerPurchase purchase) {
		this.purchase = purchase;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (purchase.exitDialog != null) {
			purchase.exitDialog.cancel();
			purchase.exitDialog.dismiss();
			purchase.exitDialog = null;
		}
	}
}
