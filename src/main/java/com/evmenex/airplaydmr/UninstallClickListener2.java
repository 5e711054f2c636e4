/*
 * Dialog click handler that starts uninstalling the package com.evmenex.airplaydmr through
 * Global.runUninstallApp, then calls WaxPlayService.exitUninstall3 with its stored exit code, in
 * that order.
 */
package com.evmenex.airplaydmr;

import android.content.Context;
import android.content.DialogInterface;

import com.evmenex.droidsender.delegate.Global;

final class UninstallClickListener2 implements DialogInterface.OnClickListener {
	final Context context;
	final int exitCode;

	UninstallClickListener2(Context context, int exitCode) {
		this.context = context;
		this.exitCode = exitCode;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Global.runUninstallApp(context, "com.evmenex.airplaydmr");
		WaxPlayService.exitUninstall3(exitCode);
	}
}
