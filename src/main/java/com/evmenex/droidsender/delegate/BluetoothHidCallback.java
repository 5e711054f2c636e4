package com.evmenex.droidsender.delegate;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHidDevice;
import android.util.Log;

final class BluetoothHidCallback extends BluetoothHidDevice.Callback{
	@Override
	public final void onAppStatusChanged(BluetoothDevice pluggedDevice, boolean registered) {
		// After registration, the plugged device is connected only if it is the selected MAC and
		// is not already connected.
		if(registered){
			if(pluggedDevice!=null){
				if(((BluetoothHidDevice)Global.mBtHidDevice).getConnectionState(pluggedDevice)!=BluetoothHidDevice.STATE_CONNECTED){
					if(Global.mBtSelectedDevMac!=null && Global.mBtSelectedDevMac.equals(pluggedDevice.getAddress())){
						((BluetoothHidDevice)Global.mBtHidDevice).connect(pluggedDevice);
					}
				}
			}
			Log.i(Global.LOGTAG,"BH REGISTER...");
		}
	}
	@Override
	public final void onConnectionStateChanged(BluetoothDevice device, int state) {
		if(state==BluetoothHidDevice.STATE_DISCONNECTED){
			// mBtRemoteDevice is cleared only when the current remote device disconnects.
			if(Global.mBtRemoteDevice!=null && device.equals(Global.mBtRemoteDevice)){
				Global.mBtRemoteDevice=null;
				Log.i(Global.LOGTAG,"BH DISCONNECTED: " + device.getName() + "," + device.getAddress());
			}
		}else if(state==BluetoothHidDevice.STATE_CONNECTING){
		}else if(state==BluetoothHidDevice.STATE_CONNECTED){
			// Only the selected device becomes mBtRemoteDevice. Connections from other devices are
			// ignored.
			if(Global.mBtSelectedDevMac!=null && Global.mBtSelectedDevMac.equals(device.getAddress())){
				Global.mBtRemoteDevice=device;
				Log.i(Global.LOGTAG,"BH CONNECTED: " + device.getName() + "," + device.getAddress());
			}
		}
	}
}
