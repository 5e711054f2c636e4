/*
 * Applies results to the activity's lists and views. It is created in onCreate, so it runs on the
 * main thread. Device refreshes rebuild allDevices. A directory result is applied only when its
 * offset field equals the session id of its browser and the file list is visible. Any other result
 * only lowers busyCount. An applied result either starts a new listing or appends a page, and it
 * can request another page at once if the sorted visible list is still short. Nothing is applied
 * once the service is exiting.
 */
package com.evmenex.droidsender;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evmenex.droidsender.delegate.DirentRequest;
import com.evmenex.droidsender.delegate.DirentSorter;
import com.evmenex.droidsender.delegate.FileIcons;
import com.evmenex.droidsender.delegate.Global;
import com.evmenex.droidsender.delegate.Global.DeviceObj;
import com.evmenex.droidsender.delegate.Global.DirentObj;

import java.util.List;

final class SenderActivityHandler extends Handler
{
	final SenderActivity activity;
	
	SenderActivityHandler(SenderActivity activity) {
		super();
		this.activity = activity;
	}

	@SuppressLint("NewApi") @Override
	public void handleMessage(Message msg) {
		// Once the service is exiting nothing is applied, not even hideLoading.
		if (Global.serviceExiting) {
			super.handleMessage(msg);
			return;
		}
		switch(msg.what)
		{
		// DMS_REFRESH brings discovery results. The combined list is ordered local, discovered,
		// then cached devices.
		case Global.DMS_REFRESH:			
			activity.discoveredDevices.clear();
			// A null or empty list leaves discoveredDevices empty.
			List<DeviceObj> discoveredItems = (List<DeviceObj>)msg.obj;
			if (discoveredItems!=null && discoveredItems.size()>0) {
				activity.discoveredDevices.addAll(discoveredItems);
			}
			
			activity.allDevices.clear();				
			activity.allDevices.addAll(activity.localFiles);
			activity.allDevices.addAll(activity.discoveredDevices);
			activity.allDevices.addAll(activity.cachedDevices);			
			
			activity.deviceAdapter.notifyDataSetChanged();						
			if (activity.allDevices.size() == 0) {
				activity.fileListView.setVisibility(View.GONE);
				activity.deviceListView.setVisibility(View.VISIBLE);					    				    			
			}
			else
			{
				// Focus moves to the device list only while that list is the one shown.
				if (activity.deviceListView.getVisibility() == View.VISIBLE) {
					activity.deviceListView.bringToFront();
					activity.deviceListView.requestFocus();
				}
			}
			break;
		case 4100:			
			DirentRequest browseResult = 
				(DirentRequest)msg.obj;
			if (Global.listSessionIdDms==browseResult.offset && activity.fileListView.getVisibility()==View.VISIBLE) {
				List<DirentObj> browseItems = browseResult.items;							    			
			    // A new listing starts when no total is known yet or the previous listing is
			    // complete. Otherwise the result is the next page and is appended. Example: a
			    // total of 120 with 50 loaded appends, while 120 of 120 loaded restarts the lists.
			    if (activity.totalItems == 0 || activity.loadedCount==activity.totalItems) {
			    	activity.visibleItems.clear();
			    	activity.loadedItems.clear();
			    	activity.loadedCount=0;
			    }
			    boolean canLoadMore = false;
			    activity.totalItems = browseResult.count;
	    		if (browseItems!=null && browseItems.size()>0) {
	    			activity.loadedCount+=browseItems.size();
	    			activity.loadedItems.addAll(browseItems);
	    			FileIcons.addVisibleEntries(activity.visibleItems, browseItems);	    				    			
		    		DirentSorter.sort(activity.visibleItems);
		    		// Example: with 30 entries visible, 30 of 100 loaded and listItemEC above 30,
		    		// the handler fetches again from offset 30 without waiting for a scroll.
		    		if (activity.visibleItems.size()<Global.listItemEC && activity.loadedCount<activity.totalItems) {
		    			canLoadMore = true;
		    		}
					// With a path, the list stays hidden until SET_SELECTED_ITEM selects that folder
					// and shows the list again.
					if (browseResult.path!=null) {
						Message lastPathMsg = Message.obtain();
						lastPathMsg.what = Global.SET_SELECTED_ITEM;
						lastPathMsg.obj = browseResult.path;
						activity.messageHandler.sendMessage(lastPathMsg);
						activity.fileListView.setVisibility(View.INVISIBLE);
					}				
					activity.fileAdapter.notifyDataSetChanged();
	    		}
	    		// hideLoading settles this request's count before loadMoreItems can raise it again
	    		// for the follow-up page.
	    		activity.hideLoading();
	    		if (canLoadMore) {
	    			activity.loadMoreItems(false);
	    		}
			}
			else
			{
				// A result that is not applied still releases its busyCount slot, so the loading
				// state can end.
				activity.hideLoading();
			}
			break;
		case Global.SMB_REFRESH:
			// SMB_REFRESH rebuilds the cached devices from the application's remote list, then
			// recombines in the same order.
			activity.cachedDevices.clear();
			List<DeviceObj> remoteItems = activity.app.remoteDevices;
			if (remoteItems!=null && remoteItems.size()>0) {
				activity.cachedDevices.addAll(remoteItems);
			}
			
			activity.allDevices.clear();
			activity.allDevices.addAll(activity.localFiles);
			activity.allDevices.addAll(activity.discoveredDevices);
			activity.allDevices.addAll(activity.cachedDevices);
			
			activity.deviceAdapter.notifyDataSetChanged();
			if (activity.allDevices.size() == 0) {
				activity.fileListView.setVisibility(View.GONE);
				activity.deviceListView.setVisibility(View.VISIBLE);
			}
			else
			{
				if (activity.deviceListView.getVisibility() == View.VISIBLE) {
					activity.deviceListView.bringToFront();
					activity.deviceListView.requestFocus();
				}
			}
			break;
		case Global.SMB_DIRECTORY_LIST:			
		case Global.STORAGE_DIRECTORY_LIST:
			DirentRequest listResult = 
				(DirentRequest)msg.obj;
			// This works like 4100 but is matched against listSessionIdSmb or listSessionIdStorage.
			if ((msg.what==Global.SMB_DIRECTORY_LIST ? Global.listSessionIdSmb : Global.listSessionIdStorage)==listResult.offset && activity.fileListView.getVisibility()==View.VISIBLE) {
				List<DirentObj> items = listResult.items;							    			
			    if (activity.totalItems == 0 || activity.loadedCount==activity.totalItems) {
			    	activity.visibleItems.clear();
			    	activity.loadedItems.clear();
			    	activity.loadedCount=0;
			    }
			    boolean canLoadMore = false;
			    activity.totalItems = listResult.count;
	    		if (items!=null && items.size()>0) {
	    			activity.loadedCount+=items.size();
	    			activity.loadedItems.addAll(items);
	    			FileIcons.addVisibleEntries(activity.visibleItems, items);	    				    			
		    		DirentSorter.sort(activity.visibleItems);
		    		if (activity.visibleItems.size()<Global.listItemEC && activity.loadedCount<activity.totalItems) {
		    			canLoadMore = true;
		    		}
					if (listResult.path!=null) {
						Message lastPathMsg = Message.obtain();
						lastPathMsg.what = Global.SET_SELECTED_ITEM;
						lastPathMsg.obj = listResult.path;
						activity.messageHandler.sendMessage(lastPathMsg);
						activity.fileListView.setVisibility(View.INVISIBLE);
					}				
					activity.fileAdapter.notifyDataSetChanged();
	    		}
	    		activity.hideLoading();
	    		if (canLoadMore) {
	    			activity.loadMoreItems(false);
	    		}
			}
			else
			{
				activity.hideLoading();
			}
			break;
		case Global.SMB_DIRECTORY_LIST_REAUTH:
			// On a connect error a stored username is blanked (hostPasswords holds the user
			// names), the password is kept, and the device list returns; the next tap asks again.
			String connectErrorHost = (String)msg.obj;
			activity.hideLoading();
			if (SenderApplication.hostPasswords.get(connectErrorHost)!=null) {
				SenderApplication.hostPasswords.put(connectErrorHost, "");
			}
			activity.fileListView.setVisibility(View.GONE);
			activity.deviceListView.setVisibility(View.VISIBLE);
			activity.deviceListView.requestFocus();
			activity.thumbnailView.setClickable(false);
			activity.thumbnailView.setImageResource(2130968704);
			activity.currentDirectory = "";										
			activity.pathView.setText(activity.currentDirectory); 			
			break;			
		case Global.SMB_REQUEST_REFRESH:
			// A finished scan asks for the next one.
			activity.nasBrowser.connect("");
			break;
		case Global.SET_SELECTED_ITEM:
			// Selects the first folder whose name equals msg.obj and skips entries that are not
			// folders. If nothing matches, the selection is left as it is. In both cases the file
			// list is shown again, which ends the hiding done when the result carried a path.
			if (activity.deviceListView.getVisibility()!=View.VISIBLE) {
				for (int i=0;i<activity.visibleItems.size();i++) {
					DirentObj fsEntry = activity.visibleItems.get(i);
					if (fsEntry.fmt!=32) {
						continue;
					}
					if (fsEntry.filename.equals(msg.obj)) {
						activity.fileListView.setSelection(i);
						break;
					}
				}					
				activity.fileListView.setVisibility(View.VISIBLE);
				activity.fileListView.requestFocus();
			}
			break;  
		case 24579:
			// This message only redraws the file list, and only while that list is shown.
			if (activity.fileListView.getVisibility() == View.VISIBLE) {
				activity.fileAdapter.notifyDataSetChanged(); 
			}
			break;
		default:
			break;
		}
	}
}
