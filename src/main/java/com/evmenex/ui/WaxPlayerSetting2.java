package com.evmenex.ui;

import android.content.DialogInterface;

import com.evmenex.airplaydmr.R;
import com.evmenex.airplaydmr.RegcodeDialog;

/**
 * The settings screen of an edition that registers with a code: its code button opens the
 * registration dialog.
 */
public class WaxPlayerSetting2 extends WaxPlayerSetting
{
	public RegcodeDialog dialogRegcode = null;

	@Override
	void openRegcodeDialog()
	{
		dialogRegcode = new RegcodeDialog(this, R.layout.regcode_dialog, R.style.WaxDialog, getResources().getDisplayMetrics().widthPixels);
		dialogRegcode.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog)
			{
				dialogRegcode = null;
			}
		});
		dialogRegcode.show();
	}
}
