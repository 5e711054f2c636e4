/*
 * Dialog click handler that passes its stored exit code to WaxPlayService.exitUpgrade, whichever
 * button was pressed.
 */
package com.evmenex.airplaydmr;

import android.content.DialogInterface;

final class ExitUpgradeClickListener implements DialogInterface.OnClickListener {
	final int exitCode;

	ExitUpgradeClickListener(int exitCode) {
		this.exitCode = exitCode;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		WaxPlayService.exitUpgrade(exitCode);
	}
}
