/*
 * Handles a tap in the file list. A folder (fmt 32) is entered through the browser for the current
 * device type, an entry of fmt 1 is ignored, and any other entry is played and becomes the current
 * item of the playlist. Entering a folder empties the shown listing and starts the loading
 * animation, in the same way as opening a device.
 */
package com.evmenex.droidsender;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.evmenex.droidsender.delegate.CifsManager;
import com.evmenex.droidsender.delegate.DlnaCastManager;
import com.evmenex.droidsender.delegate.Global;
import com.evmenex.droidsender.delegate.LocalStorage;
import com.evmenex.droidsender.delegate.Global.DirentObj;

final class FileItemClickListener implements OnItemClickListener 
{
	final SenderActivity activity;
	
	FileItemClickListener(SenderActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes visibleItems, the sorted list the adapter shows, not loadedItems.
		DirentObj fsEntry = activity.visibleItems.get(position);
		if (fsEntry.fmt==32) {
			if (activity.currentDevice.type == 2) {
				if (activity.dlnaBrowser.navigateInto(fsEntry, 0, Global.listItemEC)) {
					// Unlike the SMB branch, the listing being left is queued only after
					// navigateInto has accepted the child. It is still queued before the lists are
					// cleared.
					activity.dlnaBrowser.queueBrowse(activity.loadedItems, activity.totalItems, fsEntry.filename);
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
			else if (activity.currentDevice.type == 5) {
				// Local storage queues nothing, and the false flag requests no pause.
				if (activity.localStorage.enterDirectory(fsEntry, 0, Global.listItemEC, false)) {
					activity.totalItems=0;
					activity.loadedItems.clear();
					activity.visibleItems.clear();
					activity.fileAdapter.notifyDataSetChanged();
					activity.currentDirectory = LocalStorage.currentDevice.cwd_logic;
					activity.pathView.setText(activity.currentDirectory);
					activity.showLoading();
				}
			}
			else if (activity.currentDevice.type == 4) {					
				// The listing shown now is queued as the parent's before the child is listed.
				activity.nasBrowser.queueList(activity.loadedItems, activity.totalItems, fsEntry.filename);
				if (activity.nasBrowser.enterDirectory(fsEntry, 0, Global.listItemEC)) {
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
		}
		else if (fsEntry.fmt == 1) {
			return;
		}
		else
		{				 	
			// The file is played first. The playlist is then built from this folder's visible
			// entries, so playNext steps through them.
			activity.playFile(fsEntry);
			SenderApplication.getInstance().setPlaylist(activity.visibleItems, fsEntry);
		}				
	}
}
