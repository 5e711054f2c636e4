/*
 * Dialog button handler that calls WaxPlayService.DoUpgrade with the stored context and the flag
 * true, and then calls exitUpgrade with the exit code fixed at construction.
 */
package com.evmenex.airplaydmr;

import android.content.Context;
import android.content.DialogInterface;

final class UpgradeClickListener2 implements DialogInterface.OnClickListener 
{
	final Context context;
	final int exitCode; 
	
	UpgradeClickListener2(Context context, int exitcode) {
		super();
		this.context = context;
		this.exitCode = exitcode;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		WaxPlayService.DoUpgrade(context, true);
		WaxPlayService.exitUpgrade(exitCode);
	}
}
