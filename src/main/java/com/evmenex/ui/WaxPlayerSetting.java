package com.evmenex.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evmenex.airplaydmr.R;
import com.evmenex.airplaydmr.RegcodeDialog;
import com.evmenex.airplaydmr.WaxPlayService;
import com.evmenex.airplaydmr.WaxPlayerPurchase;
import com.evmenex.droidsender.delegate.Global;
import com.evmenex.droidsender.permission.PermissionCallback;
import com.evmenex.droidsender.permission.PermissionHelper;
import com.evmenex.utils.Config;

/**
 * The receiver's settings screen and the app's launcher: it starts the receiver service and opens
 * the activation dialog and the purchase screen.
 */
public class WaxPlayerSetting extends Activity
{
	public RegcodeDialog dialogActivation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		WaxPlayService.settingContext = this;
		WaxPlayService.doManufactureSetting(this);
		if (WaxPlayService._config == null)
			WaxPlayService._config = new Config(this);
		((TextView) findViewById(R.id.setting_name)).setText(Config.NICKNAME);
		((Button) findViewById(R.id.setting_code)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				openRegcodeDialog();
			}
		});
		((Button) findViewById(R.id.setting_purchase)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				startActivity(new Intent(WaxPlayerSetting.this, WaxPlayerPurchase.class));
			}
		});
		startService();
		PermissionHelper.requestPermissions(this, notices, 1);
	}

	/** The service's notifications (code 1). */
	final PermissionCallback notices = new PermissionCallback() {
		public void onAllGranted(int requestCode, Object parentObj)
		{
			Log.i(Global.LOGTAG, "notifications granted");
		}

		public void onDenied(int requestCode, Object parentObj, String[] deniedPermissions)
		{
			Log.i(Global.LOGTAG, "notifications denied");
		}

		public void onError(Exception e)
		{
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		PermissionHelper.onRequestPermissionsResult(notices, requestCode, permissions, grantResults);
	}

	private void startService()
	{
		Intent intent = new Intent("com.evmenex.airplaydmr.WaxPlayService");
		intent.setPackage(getPackageName());
		if (Build.VERSION.SDK_INT >= 26)
			startForegroundService(intent);
		else
			startService(intent);
	}

	/** The activation dialog; a stored code restarts the app so that it takes effect. */
	void openRegcodeDialog()
	{
		dialogActivation = new RegcodeDialog(this, R.layout.regcode_dialog, R.style.WaxDialog, getResources().getDisplayMetrics().widthPixels);
		dialogActivation.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog)
			{
				if (dialogActivation == null)
					WaxPlayService.requestRestartService(0, 0);
				dialogActivation = null;
			}
		});
		dialogActivation.show();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (WaxPlayService.readyDoUpgrade)
			WaxPlayService.showUpgradePrompt();
	}

	@Override
	protected void onDestroy()
	{
		if (WaxPlayService.settingContext == this)
			WaxPlayService.settingContext = null;
		super.onDestroy();
	}
}
