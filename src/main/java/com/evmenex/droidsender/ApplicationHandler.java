package com.evmenex.droidsender;

import android.os.Handler;
import android.os.Message;

import com.evmenex.droidsender.delegate.Global;
import com.evmenex.droidsender.delegate.Global.DeviceObj;

import java.util.TreeMap;

/**
 * The application's handler: it keeps the SMB hosts that a scan reports (SMB_REFRESH) in the
 * application's device list and passes every message on to the browser screen when one is open.
 */
final class ApplicationHandler extends Handler
{
	final SenderApplication app;

	ApplicationHandler(SenderApplication app) {
		super();
		this.app = app;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == Global.SMB_REFRESH && msg.obj != null) {
			synchronized (app.remoteDevices) {
				app.remoteDevices.clear();
				app.remoteDevices.addAll(((TreeMap<String, DeviceObj>) msg.obj).values());
			}
		}
		// The SMB scan is complete.
		if (msg.what == Global.SMB_REFRESH_COMPELTE) {
			app.pendingCount = 0;
		}
		SenderActivity activity = SenderApplication.activity;
		if (activity != null && activity.messageHandler != null)
			activity.messageHandler.sendMessage(Message.obtain(msg));
		super.handleMessage(msg);
	}
}
