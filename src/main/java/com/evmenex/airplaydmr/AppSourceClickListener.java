/*
 * Dialog button handler that first closes any progress dialog held by WaxPlayService. It then asks
 * the service to translate the app code: a negative result falls back to StartAppSourceRequest,
 * zero goes on to gotoUpgradeInner with the request code, and a positive result ends the click
 * with nothing further.
 */
package com.evmenex.airplaydmr;

import android.content.Context;
import android.content.DialogInterface;

final class AppSourceClickListener implements DialogInterface.OnClickListener {
	final Context context;
	final int appCode;
	final int requestCode;

	AppSourceClickListener(Context context, int appCode, int requestCode) {
		this.context = context;
		this.appCode = appCode;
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
		int result = WaxPlayService.TransAppSourceRequest(context, appCode);
		if (result < 0) {
			WaxPlayService.StartAppSourceRequest(context);
			return;
		}
		if (result == 0) {
			WaxPlayService.gotoUpgradeInner(context, appCode, requestCode);
		}
	}
}
