/*
 * Opens the tapped device from the device list. It copies the device into the activity's current
 * device, points the matching browser (DLNA server, SMB host or local storage) at it, and asks for
 * the first page of the device's root listing. If the browser accepts the request, the device list
 * is swapped for an emptied file list, the path is shown and the loading animation starts. The
 * entries arrive later as messages to the activity's handler. An encrypted SMB host with no stored
 * value opens the login dialog instead, and that dialog calls back here with the same position.
 */
package com.evmenex.droidsender;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.evmenex.droidsender.delegate.CifsManager;
import com.evmenex.droidsender.delegate.DlnaCastManager;
import com.evmenex.droidsender.delegate.Global;
import com.evmenex.droidsender.delegate.LocalStorage;
import com.evmenex.droidsender.delegate.Global.DeviceObj;

import org.upnp.dmc.DLNA_DeviceData;

final class DeviceItemClickListener implements OnItemClickListener 
{
	final SenderActivity activity;
	
	DeviceItemClickListener(SenderActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
		// Position 0 never opens anything, because allDevices always begins with the title entry
		// from localFiles.
		if (pos==0) {
			return;
		}
		DeviceObj deviceObj = activity.allDevices.get(pos);
		// A fresh copy becomes currentDevice, while deviceObj itself is the object handed to the
		// browsers.
		activity.currentDevice = new Global().new DeviceObj(deviceObj.type, deviceObj.discovertype, deviceObj.hostname, 
										       deviceObj.localip, deviceObj.iconurl, deviceObj.encrypted, 
										       deviceObj.instance, deviceObj.username, deviceObj.password);
		// dms selected
		if (activity.currentDevice.type == 2) {
			DlnaCastManager browser = activity.dlnaBrowser;
			if (browser.upnpController != null) {
				// The server is stored only when a UPnP controller exists, and its working
				// directory is reset only when the entry also carries its device data.
				// navigateInto below runs in either case.
				DlnaCastManager.browseDevice = deviceObj;
				if (deviceObj != null && deviceObj.type == 2 && deviceObj.instance != null) {
					browser.upnpController.SetMS((DLNA_DeviceData) deviceObj.instance);
					DlnaCastManager.browseDevice.ResetCwd();
				}
			}
			// A null entry with offset 0 asks for the first page of the root. A false return
			// leaves the device list showing and changes nothing else.
			if (activity.dlnaBrowser.navigateInto(null, 0, Global.listItemEC)) {
				activity.deviceListView.setVisibility(View.GONE);
				activity.fileListView.setVisibility(View.VISIBLE);
				activity.fileListView.requestFocus();
				// totalItems is set to 0 so the handler treats the next result as a new listing
				// and replaces the lists instead of appending a page.
				activity.totalItems=0;
				activity.loadedItems.clear();
				activity.visibleItems.clear();										
				activity.fileAdapter.notifyDataSetChanged(); 
				activity.currentDirectory = DlnaCastManager.browseDevice.cwd_logic;
				activity.pathView.setText(activity.currentDirectory);
				activity.showLoading();
				Global.do_sleep(200); 
			}
		}
		// cifs selected
		else if (activity.currentDevice.type == 4) {
			// The host name is the key into both credential maps and the title of the login
			// dialog.
			activity.selectedHost = new String(deviceObj.hostname);	
			if (deviceObj.encrypted) {
				String psw=SenderApplication.hostPasswords.get(activity.selectedHost);
				String uid=SenderApplication.hostUsernames.get(activity.selectedHost);
				// A non-empty stored value opens the host directly. A null or empty value goes to
				// the login dialog, and the method returns without touching the views.
				if (psw!=null && psw.length()>0) {
					CifsManager.setCurrentDevice(deviceObj, psw, uid);
				}
				else {
					activity.showLoginDialog(pos);
					return;
				}
			}
			else {					
				// Unencrypted hosts are opened with empty credentials.
				CifsManager.setCurrentDevice(deviceObj, "", "");							
			}
			if (activity.nasBrowser.enterDirectory(null, 0, Global.listItemEC)) {
				activity.deviceListView.setVisibility(View.GONE);
				activity.fileListView.setVisibility(View.VISIBLE);
				activity.fileListView.requestFocus();
				activity.totalItems=0;
				activity.loadedItems.clear();
				activity.visibleItems.clear();										
				activity.fileAdapter.notifyDataSetChanged(); 
				activity.currentDirectory = CifsManager.currentDevice.cwd_logic;
				activity.pathView.setText(activity.currentDirectory); 
				activity.showLoading();
				Global.do_sleep(200); 
			}
		}
		// local storage selected
		else if (activity.currentDevice.type == 5) {
			// The device is selected by its index in LocalStorage.devices. The tapped entry is one
			// of those objects, because onCreate added them to the device list by reference.
			LocalStorage.selectDevice(LocalStorage.devices.indexOf(deviceObj));
			// The last argument is the same flag that loadMoreItems passes as sleep, and no pause
			// follows in this branch.
			if (activity.localStorage.enterDirectory(null, 0, Global.listItemEC, false)) {
				activity.deviceListView.setVisibility(View.GONE);
				activity.fileListView.setVisibility(View.VISIBLE);
				activity.fileListView.requestFocus();
				activity.totalItems=0;
				activity.loadedItems.clear();
				activity.visibleItems.clear();
				activity.fileAdapter.notifyDataSetChanged();
				activity.currentDirectory = LocalStorage.currentDevice.cwd_logic;
				activity.pathView.setText(activity.currentDirectory);
				activity.showLoading();
			}
		}
	}
}
