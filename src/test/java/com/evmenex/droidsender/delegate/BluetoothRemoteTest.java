package com.evmenex.droidsender.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHidDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evmenex.airplaydmr.WaxPlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The Bluetooth HID remote that the service starts: the scan, the bond and the HID connection. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothRemoteTest {
    final Application app = RuntimeEnvironment.getApplication();
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    BluetoothDevice found(String name, String mac) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        return device;
    }

    @Test
    public void foundDevicesSortedAndTheBondedOneConnected() {
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        BluetoothHidDevice hid = ReflectionHelpers.callConstructor(BluetoothHidDevice.class,
                ClassParameter.from(Context.class, app), ClassParameter.from(BluetoothAdapter.class, adapter));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HID_DEVICE, hid);
        WaxPlayService.ENABLE_REMOTECONTROL_BTHID = true;
        Robolectric.buildService(WaxPlayService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.isDiscovering());
        assertSame(hid, Global.mBtHidDevice);

        found("Zeta", "00:11:22:33:44:01");
        BluetoothDevice alpha = found("Alpha", "00:11:22:33:44:02");
        found("Alpha", "00:11:22:33:44:02");
        assertEquals(2, Global.mBtFoundDevList.size());
        assertEquals("Alpha", ((BluetoothDevice) Global.mBtFoundDevList.get(0)).getName());
        assertEquals("Zeta", ((BluetoothDevice) Global.mBtFoundDevList.get(1)).getName());

        // the chosen device bonds: the service connects to it, and the HID app keeps it once connected
        Global.mBtSelectedDevMac = alpha.getAddress();
        shadowOf(alpha).setBondState(BluetoothDevice.BOND_BONDED);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, alpha));
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothHidCallback callback = new BluetoothHidCallback();
        callback.onConnectionStateChanged(adapter.getRemoteDevice("00:11:22:33:44:01"), BluetoothHidDevice.STATE_CONNECTED);
        assertEquals(null, Global.mBtRemoteDevice);
        callback.onConnectionStateChanged(alpha, BluetoothHidDevice.STATE_CONNECTED);
        assertEquals(alpha, Global.mBtRemoteDevice);
        callback.onConnectionStateChanged(alpha, BluetoothHidDevice.STATE_DISCONNECTED);
        assertEquals(null, Global.mBtRemoteDevice);
    }
}
