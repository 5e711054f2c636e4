/*
 * Dialog click handler that switches from the web view back to the purchase form. It hides the web
 * container, resets the form, shows the main scroll view and focuses the back button, then closes
 * and nulls the exit dialog if one is set.
 */
package com.evmenex.airplaydmr;

import android.content.DialogInterface;
import android.view.View;

final class ShowFormClickListener implements DialogInterface.OnClickListener {
	final WaxPlayerPurchase purchase;

	ShowFormClickListener(WaxPlayerPurchase purchase) {
		this.purchase = purchase;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		purchase.webContainer.setVisibility(View.GONE);
		purchase.resetPurchaseForm();
		purchase.mainScroll.setVisibility(View.VISIBLE);
		purchase.backButton.requestFocus();
		if (purchase.exitDialog != null) {
			purchase.exitDialog.cancel();
			purchase.exitDialog.dismiss();
			purchase.exitDialog = null;
		}
	}
}
