/*
 * Dialog click handler that uninstalls each of two packages, com.evmenex.airplayer2 and then
 * com.evmenex.airplayer, only if it is installed. It then passes the code given at construction to
 * WaxPlayService.exitUninstall. Which button was clicked is ignored.
 */
package com.evmenex.airplaydmr;

import android.content.Context;
import android.content.DialogInterface;

import com.evmenex.droidsender.delegate.Global;

final class UninstallOldAppsListener implements DialogInterface.OnClickListener {
	final Context context;
	final int code;
	
	UninstallOldAppsListener(Context context, int code) {
		this.context=context;
		this.code=code;
	}
		
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		if (Global.checkApkInstalled(context, "com.evmenex.airplayer2")) {
			Global.runUninstallApp(context, "com.evmenex.airplayer2");
		}
		if (Global.checkApkInstalled(context, "com.evmenex.airplayer")) {
			Global.runUninstallApp(context, "com.evmenex.airplayer");
		}
		WaxPlayService.exitUninstall(code);
      }
 }
