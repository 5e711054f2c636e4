package com.evmenex.droidsender.delegate;

import android.bluetooth.BluetoothDevice;
import android.os.Build;

import java.util.Comparator;

final class BluetoothDeviceNameComparator
	implements Comparator<Object> {
  public BluetoothDeviceNameComparator(Global host) {}

  @Override
  public final int compare(Object left, Object right) {
    // The name lookup runs only on API 28 and later.
    if(Build.VERSION.SDK_INT >= 28){
        try {
          int ret;
          String name0 = ((BluetoothDevice)left).getName();
          // A device with no name sorts by its address instead.
          if (name0 == null || name0.length() == 0)
            name0 = ((BluetoothDevice)left).getAddress();
          String name1 = ((BluetoothDevice)right).getName();
          if (name1 == null || name1.length() == 0)
            name1 = ((BluetoothDevice)right).getAddress();          
          if ((ret = name0.compareToIgnoreCase(name1)) == 0) return 0;
          return (ret > 0) ? 1 : -1;
        } catch(Exception e) {
        }
    }
    // Reached below API 28 or after any exception, so those pairs compare equal.
    return 0;
  }
}
