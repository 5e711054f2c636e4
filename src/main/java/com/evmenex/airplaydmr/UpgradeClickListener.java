/*
 * Dialog click handler that closes any progress dialog held by WaxPlayService, calls
 * prepareUpgrade, then calls gotoUpgradeInner with the stored version and request codes. Unlike
 * AppSourceClickListener, it goes to gotoUpgradeInner on every click without checking a result
 * first.
 */
package com.evmenex.airplaydmr;

import android.content.Context;
import android.content.DialogInterface;

final class UpgradeClickListener implements DialogInterface.OnClickListener {
	final Context context;
	final int versionCode;
	final int requestCode;

	UpgradeClickListener(Context context, int versionCode, int requestCode) {
		this.context = context;
		this.versionCode = versionCode;
		this.requestCode = requestCode;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		boolean progressShown = WaxPlayService.progressDialog != null;
		if (progressShown) {
			WaxPlayService.progressDialog.cancel();
			WaxPlayService.progressDialog.dismiss();
			WaxPlayService.clearProgressDialog();
		}
		WaxPlayService.prepareUpgrade();
		WaxPlayService.gotoUpgradeInner(context, versionCode, requestCode);
	}
}
