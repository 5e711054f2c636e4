package com.evmenex.droidsender.delegate;

import android.bluetooth.BluetoothHidDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

final class BluetoothHidServiceListener implements BluetoothProfile.ServiceListener {
	final Context context;
	BluetoothHidServiceListener(Context context){
		this.context=context;
	}
	@Override
	public final void onServiceConnected(int profile, BluetoothProfile proxy) {
		Log.i(Global.LOGTAG,"BH INIT: " + profile);
		// The init flag is set under btHidLock, and initBtHidApp runs only after the proxy and
		// flag are both in place.
		if(profile==BluetoothProfile.HID_DEVICE){
			if(proxy instanceof BluetoothHidDevice){
				Global.mBtHidDevice=proxy;
				Global.btHidLock.lock();
				Global.mBtHidDeviceInit=1;
				Global.btHidLock.unlock();
				Global.initBtHidApp(context);
			}
		}
	}
	@Override
	public final void onServiceDisconnected(int profile) {
		// The stored proxy and the init flag are left unchanged on disconnect.
		if(profile==BluetoothProfile.HID_DEVICE){
			Log.i(Global.LOGTAG,"BH LOST...");
		}
	}
}
