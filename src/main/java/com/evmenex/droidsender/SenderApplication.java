/*
 * Holds state shared across the sender screens: single DLNA, SMB and local storage browser
 * instances, credential maps keyed by host, and the playlist of the folder last played from.
 * onCreate stores paths and names in Global and initialises billing. setPlaylist keeps a folder's
 * media entries, and playNext walks them in a ring, asking the registered activity to play each
 * one.
 */
package com.evmenex.droidsender;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.evmenex.airplaydmr.R;

import com.evmenex.droidsender.delegate.BillingManager;
import com.evmenex.droidsender.delegate.CifsManager;
import com.evmenex.droidsender.delegate.DlnaCastManager;
import com.evmenex.droidsender.delegate.Global;
import com.evmenex.droidsender.delegate.LocalStorage;
import com.evmenex.droidsender.delegate.Global.DeviceObj;
import com.evmenex.droidsender.delegate.Global.DirentObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SenderApplication extends Application 
{
    public static Context appContext = null;
    public static SenderActivity activity = null;
    
	private static SenderApplication instance;      
    
	DlnaCastManager dlnaHandler = null;
	CifsManager nasHandler = null;
	LocalStorage localStorage = null;
    
	int pendingCount = 0;
	
	List<DeviceObj> localDevices = new ArrayList<DeviceObj>();
	List<DeviceObj> remoteDevices = new ArrayList<DeviceObj>();
	List<DirentObj> localFiles = new ArrayList<DirentObj>();
	
	public static ArrayList<String> recentPaths = new ArrayList<String>();
	public static HashMap<String, String> hostPasswords=new HashMap<String, String>();
	public static HashMap<String, String> hostUsernames=new HashMap<String, String>();

	/**
	 * Remembers the latest non-null context. With a null context and no manager made yet, it
	 * returns null.
	 */
	public synchronized DlnaCastManager getDlnaBrowser(Context context) {
		if (context != null)
    		appContext = context;
		if (dlnaHandler == null) {
			if (context != null) {
				dlnaHandler = new DlnaCastManager();				
			}
		}
		return dlnaHandler;
	}
	
	/**
	 * Unlike getDlnaBrowser, this makes the manager even when the context is null.
	 */
	public synchronized CifsManager getNasBrowser(Context context) {
		if (context != null)
    		appContext = context;
		if (nasHandler == null) {
			nasHandler = new CifsManager();
		}
		return nasHandler;
	}	

	/** The local storage browser, made once. */
	public synchronized LocalStorage getLocalStorage() {
		if (localStorage == null) {
			localStorage = new LocalStorage();
		}
		return localStorage;
	}

	/**
	 * Created together with the application, so it uses the main thread's looper.
	 */
	public Handler uiHandler = new ApplicationHandler(this);
	
	@Override
	public void onCreate() {
		super.onCreate();
		// instance is set only here, so getInstance returns null before onCreate runs.
		instance = this;
		Global.mPkgName = getPackageName();
		Global.SYSPATH = getFilesDir().getPath();
		Global.sdcardPath = Environment.getExternalStorageDirectory().getPath();
		Global.RES_app_name = getString(R.string.app_name);
		BillingManager.init(this);
	}
	
    private List<DeviceObj> getRemoteDevices() {
    	return remoteDevices;
    }

    private List<DeviceObj> getCachedDevices() {
    	return localDevices;
    }
    
	public static SenderApplication getInstance() {
		return instance;
	}

    private List<DirentObj> getLocalFiles() {
    	return localFiles;
    }

    private int currentIndex = 0, startIndex = 0;
    private Object lock = new Object();
    
	/**
	 * Clears the list, then keeps only the entries of fmt 8, 4 or 2, in their original order, and
	 * finds current among them. A null list leaves the playlist empty. If current is not kept,
	 * both indexes become -1 and the next step plays index 0.
	 */
	public void setPlaylist(List<DirentObj> dirents, DirentObj current) {
		synchronized (lock) {
			localFiles.clear();

			if (dirents == null) {
				return;
			}

			for (DirentObj dirent : dirents) {
				if (dirent.fmt != 8 && 
					dirent.fmt != 4 && 
					dirent.fmt != 2) {
					continue;
				}

				localFiles.add(dirent);
			}

			currentIndex = localFiles.indexOf(current);
			startIndex = currentIndex;				

			return;
		}
	}	

	/**
	 * Moves to the next entry, wrapping at the end, and plays it on the registered activity while
	 * holding the lock. With step true it returns false on reaching the entry setPlaylist started
	 * from. Example: with three entries and start 1, successive calls play 2, then 0, then return
	 * false at 1. With step false, entry 1 is played again.
	 */
	boolean playNext(boolean step) {
		synchronized (lock) {
			if (localFiles.size() == 0) {
				return false;
			}

			++currentIndex;
			if (currentIndex > localFiles.size() - 1) {
				currentIndex = 0;
			}

			if (currentIndex == startIndex && step) {
				return false;
			}

			// With no activity registered, the index still advances and true is returned.
			if (activity!=null) {
				activity.playFile(localFiles.get(currentIndex)); 
			}
			
			return true;
		}
	}
}
