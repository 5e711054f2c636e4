/*
 * Dialog button handler that only forwards the click to WaxPlayService.exitNotify.
 */
package com.evmenex.airplaydmr;

import android.content.DialogInterface;

final class NoticeDismissListener implements DialogInterface.OnClickListener 
{
	@Override
	public void onClick(DialogInterface dialog, int which) {
		WaxPlayService.exitNotify();
	}
}
