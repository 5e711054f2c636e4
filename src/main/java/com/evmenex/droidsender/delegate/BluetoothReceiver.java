package com.evmenex.droidsender.delegate;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Collections;

final class BluetoothReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
        String action   = intent.getAction();

        // Devices are deduplicated by MAC address, and devices with a null or empty name are never
        // added. The list is re-sorted after each add so it stays ordered by name.
        if(action.equals(BluetoothDevice.ACTION_FOUND)) {
        	BluetoothDevice btDev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        	boolean exist=false;
        	for(Object o:Global.mBtFoundDevList){
        		if(btDev.getAddress().equals(((BluetoothDevice)o).getAddress())){
        			exist=true;
        			break;
        		}
        	}
        	if(exist==false && btDev.getName()!=null && btDev.getName().length()>0){
        		Global.mBtFoundDevList.add(btDev);
        		Collections.sort(Global.mBtFoundDevList, new BluetoothDeviceNameComparator(new Global()));
        		Log.i(Global.LOGTAG,"BH FOUND: " + btDev.getName() + "," + btDev.getAddress() + "," + (btDev.getBondState()==BluetoothDevice.BOND_BONDED));
        	}
        } else if (action.equals("android.bluetooth.device.action.PAIRING_REQUEST")) {
        	// pairing requests are left to the system
        } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
        	// The bonded device is looked up by the selected MAC; the device in the intent is not
        	// read. A bond change on any device therefore triggers this lookup. Only BOND_BONDED
        	// leads to a rescan and a HID connect.
        	if(Global.mBtSelectedDevMac!=null){
	        	BluetoothDevice btDev=((BluetoothAdapter)Global.mBtDefAdapter).getRemoteDevice(Global.mBtSelectedDevMac);
	        	if(btDev!=null){
	        		if(btDev.getBondState()==BluetoothDevice.BOND_BONDED) {
	        			Global.initBtScan(context);
		        		Global.doBtHidConnect(context,Global.mBtSelectedDevMac);
	        		}else if(btDev.getBondState()==BluetoothDevice.BOND_NONE) {
	        		}else if(btDev.getBondState()==BluetoothDevice.BOND_BONDING) {
	        		}
	        	}
        	}
        } else if(action.equals("android.bluetooth.adapter.action.DISCOVERY_FINISHED")) {
        	// The log shows the total list size, which includes devices found in earlier scans.
        	Log.i(Global.LOGTAG,"BH FINISH: " + Global.mBtFoundDevList.size());
		}
	}
}
