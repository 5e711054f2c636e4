/*
 * Dialog click handler that starts uninstalling the package com.evmenex.airplaydmrtmp through
 * Global.runUninstallApp, then calls WaxPlayService.exitUninstall2 with its stored exit code, in
 * that order.
 */
package com.evmenex.airplaydmr;

import android.content.Context;
import android.content.DialogInterface;

import com.evmenex.droidsender.delegate.Global;

final class UninstallTmpClickListener implements DialogInterface.OnClickListener {
	final Context context;
	final int exitCode;

	UninstallTmpClickListener(Context context, int exitCode) {
		this.context = context;
		this.exitCode = exitCode;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Global.runUninstallApp(context, "com.evmenex.airplaydmrtmp");
		WaxPlayService.exitUninstall2(exitCode);
	}
}
