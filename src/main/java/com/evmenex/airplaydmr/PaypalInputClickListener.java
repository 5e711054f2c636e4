/*
 * Confirm handler for the amount-entry dialog. It closes and nulls the purchase screen's
 * otherDialog, reads the trimmed text from the amount field and, if that text is non-empty, loads
 * the "paypal" purchase page with it.
 */
package com.evmenex.airplaydmr;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

final class PaypalInputClickListener implements DialogInterface.OnClickListener {
	final WaxPlayerPurchase purchase;
	final View view;

	private PaypalInputClickListener(WaxPlayerPurchase purchase, View view) {
		this.purchase = purchase;
		this.view = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (purchase.otherDialog != null) {
			purchase.otherDialog.cancel();
			purchase.otherDialog.dismiss();
			purchase.otherDialog = null;
		} else {
			// With the dialog field already null, nothing is read, so a second click has no
			// effect.
			return;
		}
		EditText editText = (EditText) view.findViewById(R.id.edit_paypal_input);
		String amount = editText.getText().toString().trim();
		// Input of only spaces trims to "" and loads no page.
		if (amount != null && amount.length() > 0) {
			purchase.loadPurchasePage("paypal", amount);
		}
	}
}
