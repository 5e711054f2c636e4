/*
 * A dialog click listener that calls WaxPlayService.exitUninstall3 with the exit code fixed when
 * the listener is constructed.
 */
package com.evmenex.airplaydmr;

import android.content.DialogInterface;

final class Exit3ClickListener implements DialogInterface.OnClickListener {
	final int exitCode;

	Exit3ClickListener(int exitCode) {
		this.exitCode = exitCode;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any button exits with the stored code.
		WaxPlayService.exitUninstall3(exitCode);
	}
}
