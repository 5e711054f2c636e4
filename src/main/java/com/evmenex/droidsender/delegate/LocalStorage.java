/*
 * Keeps the state of local storage browsing: the storage devices and the current one, the current
 * folder, and four lists of image, music, video and document files filled by a background scan.
 * Navigation methods update the current device's cwd and cwd_logic, then start a ListTask thread
 * with a new session id to read and post one page. In category mode startScan starts a ScanStarter
 * whose ScanWorker threads walk every storage root through scanDirectory and keep refreshing the
 * root category entries through notifyCategories. init must run first, since isAtRoot,
 * notifyCategories and the navigation methods read currentDevice and context.
 */
package com.evmenex.droidsender.delegate;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;

import org.fourthline.Utils;

import com.evmenex.airplaydmr.R;
import com.evmenex.droidsender.delegate.Global.DeviceObj;
import com.evmenex.droidsender.delegate.Global.DirentObj;

public final class LocalStorage {
	public LocalStorage()
	{
		imageFiles = new ArrayList<File>();
		videoFiles = new ArrayList<File>();
		musicFiles = new ArrayList<File>();
		documentFiles = new ArrayList<File>();		
	}
	/**
	 * Receiver of list messages; set by init and cleared by destroy, both under storageLock.
	 */
	Handler handler = null;
	static public Context context = null;
	final static Object storageLock = new Object();
	public static DeviceObj currentDevice = null;
	/**
	 * Cached listing of the current folder in explorer mode; null means ListTask reads the folder
	 * again. Navigation writes it under fileListLock.
	 */
	File[] cwdFiles = null;
	public static boolean cacheHidden = false;
	public ArrayList<File> imageFiles;
	public ArrayList<File> videoFiles;
	public ArrayList<File> musicFiles;
	public ArrayList<File> documentFiles;	
	public static String imageDirPath = null;
	public static String musicDirPath = null;
	public static String videoDirPath = null;
	public static String documentDirPath = null;
	/**
	 * Newest modification time seen per category, shown as that category folder's date.
	 */
	long imageLastModified = 0;
	long musicLastModified = 0;
	long videoLastModified = 0;
	long documentLastModified = 0;
	/**
	 * Used as a stack: queueResult pushes at the front and pollResult takes from the front, so the
	 * newest result comes back first.
	 */
	private LinkedList<DirentRequest> pendingResults = new LinkedList<DirentRequest>();
	public final static Object fileListLock = new Object();	
	public final static Object scanLock = new Object();	
	/**
	 * Folders still to scan, shared by all ScanWorker threads under scanLock.
	 */
	ArrayList<String> pendingDirs = new ArrayList<String>();
	private static boolean scanStarted = false;
	/**
	 * A ScanWorker ends after more than this many empty polls in a row, each scanIntervalMs apart.
	 */
	int maxIdleRounds = 60;
	int scanIntervalMs = 500;
	long scanStartTime = 0;
	private long lastNotifyTime = 0;
	/**
	 * notifyCategories sends at most once per this many milliseconds unless forced.
	 */
	private long notifyIntervalMs = 500;
	public static List<DeviceObj> devices = new ArrayList<DeviceObj>();
    public static ArrayList<String> storageRoots = new ArrayList<String>();
	public static int currentDeviceIndex = 0;
	Random random = new Random(System.currentTimeMillis());
	private void queueResult(List<DirentObj> curItems0, Integer count, String path)
	{
		DirentRequest resp=null;
		// Stores the entries, count and path together with the current cwdFiles, so navigateUp can
		// restore both the page and the cache.
		resp = new DirentRequest
		(new Global(), Global.copyDirentObj(curItems0), new Integer(count), new String(path),cwdFiles);
		pendingResults.addFirst(resp);
	}
	private DirentRequest pollResult()
	{
		DirentRequest resp=null;	
		try {
			// An empty stack makes removeFirst throw; that is caught and null is returned.
			resp=pendingResults.removeFirst();
		} catch (NoSuchElementException ex) {
		} catch (Exception ex) {
		}
		return resp;
	}
	/**
	 * Does nothing away from the root. Builds entries for the categories enabled in
	 * Global.filter_type (bit 2 images, 4 music, 8 video, 16 documents, the last also left out
	 * while cacheHidden is set) and posts them when the throttle allows.
	 */
	void notifyCategories(int sessionId, boolean forceSend){
		if(isAtRoot())
		{
			List<DirentObj> curItems0 = new ArrayList<DirentObj>();
			Integer catCount = 0;
			String spath = currentDevice.ROOT;
			if(spath.lastIndexOf('/')!= spath.length()-1)
				spath=spath+"/";
			
			// Category paths are set once, from the root of the device current at the first call,
			// and then stay fixed; ListTask picks a category by comparing its path with these.
			if (imageDirPath==null)
				imageDirPath = spath+context.getString(R.string.album_images)+"/";
			// An empty category gets size -1 rather than 0, which keeps enterDirectory from
			// refusing it.
			DirentObj dirImages = new Global().new DirentObj(3, 32,context.getString(R.string.album_images),imageDirPath,imageFiles.size()>0 ? imageFiles.size():-1,false,imageLastModified,"",null);
			if ((Global.filter_type&2)==2)
			{
				curItems0.add(dirImages);
				catCount++;
			}	
				
			if (musicDirPath==null)
				musicDirPath = spath+context.getString(R.string.album_musics)+"/";
			DirentObj dirMusic = new Global().new DirentObj(3, 32,context.getString(R.string.album_musics),musicDirPath,musicFiles.size()>0 ? musicFiles.size():-1,false,musicLastModified,"",null);
			if ((Global.filter_type&4)==4)
			{
				curItems0.add(dirMusic);
				catCount++;
			}	
			
			if (videoDirPath==null)
				videoDirPath = spath+context.getString(R.string.album_videos)+"/";
			DirentObj dirVideo = new Global().new DirentObj(3, 32,context.getString(R.string.album_videos),videoDirPath,videoFiles.size()>0 ? videoFiles.size():-1,false,videoLastModified,"",null);
			if ((Global.filter_type&8)==8)
			{
				curItems0.add(dirVideo);
				catCount++;
			}
			if (documentDirPath==null)
				documentDirPath = spath+context.getString(R.string.album_documents)+"/";
			DirentObj dirDocument = new Global().new DirentObj(3, 32,context.getString(R.string.album_documents),documentDirPath,documentFiles.size()>0 ? documentFiles.size():-1,false,documentLastModified,"",null);
			if ((Global.filter_type&16)==16)
			{
				if(!cacheHidden)
				{
					curItems0.add(dirDocument);
					catCount++;
				}
			}
			long now = System.currentTimeMillis();
			synchronized(LocalStorage.storageLock) {				
				if (handler != null)
				{
					// Example: with the 500 ms interval, a call 300 ms after the last send is
					// dropped unless forceSend is set.
					if(now-lastNotifyTime>notifyIntervalMs || forceSend)
					{
						DirentRequest resp=null;
						resp = new DirentRequest(new Global(), sessionId, 0, curItems0.size(), catCount, curItems0);
						Message msg = Message.obtain();
						msg.obj = resp;
						msg.what = Global.STORAGE_DIRECTORY_LIST;
						handler.sendMessage(msg);
						lastNotifyTime = now;
					}
				}				
			}
		}
	}
	/**
	 * Scans one folder level: subfolders are queued on pendingDirs for any worker, and files are
	 * sorted by Global.FileFmt into the four lists. An exception drops the rest of this folder.
	 */
	void scanDirectory(String targetDir)
	{
		String pastr="";
		File dir = new File(targetDir);
		if(!dir.exists()) return;
		try {
			File afiles[] = null;
			afiles = dir.listFiles();
			if(afiles==null)return;
			for(int i1 = 0; i1 < afiles.length; i1++)
			{
				pastr = afiles[i1].getAbsolutePath();
				if(afiles[i1].isDirectory())
				{
					synchronized(scanLock) { 
						pendingDirs.add(pastr);
					}
				}
				else
				{
					int itemType = Global.FileFmt(afiles[i1].getName());
					// Type 1 files belong to no category and are skipped.
					if(itemType == 1)continue;
					// Taken per file, so ListTask, which reads the lists under the same lock,
					// never sees one mid-add and can run between files.
					synchronized(fileListLock) {
						if(itemType == 2){
							imageFiles.add(afiles[i1]);
							if(afiles[i1].lastModified()>imageLastModified)
								imageLastModified=afiles[i1].lastModified();
						}
						else if(itemType == 4)
						{
							musicFiles.add(afiles[i1]);
							if(afiles[i1].lastModified()>musicLastModified)
								musicLastModified=afiles[i1].lastModified();
						}
						else if(itemType == 8)
						{
							videoFiles.add(afiles[i1]);
							if(afiles[i1].lastModified()>videoLastModified)
								videoLastModified=afiles[i1].lastModified();
						}
						else if(itemType == 16)
						{
							documentFiles.add(afiles[i1]);
							if(afiles[i1].lastModified()>documentLastModified)
								documentLastModified=afiles[i1].lastModified();
						}
						// In category mode each added file may refresh the root entries;
						// notifyCategories throttles these to one per interval.
						if (!Global._EXPLORER_MODE)
							this.notifyCategories(Global.listSessionIdStorage, false);
					}
					// Slow the scan down while the services are still starting up
					if(!Utils.UPNP_SERVICE_CREATED || !Utils.MAIN_SERVICE_CREATED)
						Global.do_sleep(random.nextInt(3)+1);
				}
			}
		} catch (Exception e) {
		} catch (Throwable ex) {
		}
	}
	/**
	 * Runs at most once per process, since scanStarted is static, and not at all in explorer mode.
	 * Backdating lastNotifyTime lets the first category notify pass the throttle.
	 */
	private void startScan()
	{
		if (Global._EXPLORER_MODE) 
			return;
		if (scanStarted) return;
		scanStarted=true;
		if(scanStartTime<=0)		
		{
			scanStartTime = System.currentTimeMillis();
			lastNotifyTime = scanStartTime-notifyIntervalMs-1;
		}
		new ScanStarter(this).start();
	}
	/**
	 * Matches each storage root to a device whose localip equals the root path, ignoring case, and
	 * updates its entry count; when j ends past the last device a new device is added, named by
	 * the last path component. Example: root /storage/sdcard1/ gives the name sdcard1.
	 */
	private static List<DeviceObj> scanDevices()
	{
		String sDeviceName = "";
		for(int i = 0;i < storageRoots.size(); i++)
		{
			int j = 0, sDeviceSize = 0;
			sDeviceName = storageRoots.get(i);
			File adir = new File(sDeviceName);
			if(adir.exists()){
				try {
					File[] files = adir.listFiles();
					if(files!=null && files.length>=0)
					{
						sDeviceSize = files.length;
						for(j = 0; j < devices.size(); j++)
						{
							if(sDeviceName.compareToIgnoreCase(devices.get(j).localip)==0)
							{
								devices.get(j).totalsize = sDeviceSize;
								break;
							}							
						}
					}
				} catch (Exception e) {				
				} catch (Throwable ex) {
				}
			}
			if(j >= devices.size())
			{
				String sName = sDeviceName;
				if(sName.lastIndexOf('/')== sName.length()-1)
					sName=sDeviceName.substring(0,sDeviceName.lastIndexOf('/'));
				if(sName.lastIndexOf('/')>=0)
					sName=sName.substring(sName.lastIndexOf('/')+1);
				DeviceObj dev = new Global().new DeviceObj(5, 1, sName, sDeviceName, "", false, null, "", "");
				dev.totalsize = sDeviceSize;
				devices.add(dev);
			}
		}
		return devices;
	}
	/**
	 * A second call only replaces context and handler. The first call adds the external storage
	 * directory as a root when none was given, trimming a trailing slash, builds the device list
	 * and selects device 0, or a placeholder with an empty path when there is none.
	 */
	public void init(Context appContext, Handler handler0)
	{
		synchronized(storageLock) { 			
			if(LocalStorage.context != null) {
				LocalStorage.context = appContext;
				this.handler = handler0;
				Log.i(Global.LOGTAG,"Storage already Initialized\n");
				return;
			}
			this.handler = handler0;
			LocalStorage.context = appContext;
			if(storageRoots.size()==0)
			{
				String sDeviceName = Environment.getExternalStorageDirectory().getPath();
				if(sDeviceName.lastIndexOf('/')== sDeviceName.length()-1)
					sDeviceName = sDeviceName.substring(0, sDeviceName.lastIndexOf('/'));
				storageRoots.add(sDeviceName);
			}
			scanDevices();
			currentDeviceIndex=0;
			if(devices.size() > 0)
				currentDevice = devices.get(0);
			else
				currentDevice = new Global().new DeviceObj(5, 1, "StorageCard", "", "", false, null, "", "");
			currentDevice.ResetCwd();
		}
		Log.i(Global.LOGTAG,"Storage Init done\n");
	}

	public void destroy()
	{
		synchronized(storageLock) {
			handler = null;
		}
		Log.i(Global.LOGTAG,"Storage Destroy done\n");
	}
	/**
	 * Out-of-range indexes are ignored.
	 */
	public static void selectDevice(int sItem)
	{
		if(sItem >= 0 && sItem < devices.size())
		{
			currentDeviceIndex = sItem;
			currentDevice = devices.get(currentDeviceIndex);
			currentDevice.ResetCwd();
		}
	}
	/**
	 * Each call raises the shared session id, so the new task's result carries an id later than
	 * any task started before. The cwd is copied into the task so later navigation does not change
	 * what it lists. With lazyStart the caller waits 200 ms.
	 */
	private boolean startListing(int startIndex, int count, boolean lazyStart, boolean cwdHidden)
	{
		Global.listSessionIdStorage++;
		new Thread(new ListTask(this, Global.listSessionIdStorage, startIndex, count, new String(currentDevice.cwd),cwdHidden)).start();
		if (lazyStart)Global.do_sleep(200);
		return true;
	}
	public static boolean isAtRoot()
	{
		// Example: with ROOT /sdcard, both /sdcard and /SDCARD/ count as the root.
		if((currentDevice.cwd.compareToIgnoreCase(currentDevice.ROOT)==0) || (currentDevice.cwd.compareToIgnoreCase(currentDevice.ROOT+"/")==0))
			return true;
		else
			return false;
	}
	public boolean navigateUp(int startIndex, int count, boolean lazyStart)
	{	
		if(currentDevice==null)return false;
		// Raised even when the call then returns false at the root, which leaves any running
		// task's id behind the current one.
		Global.listSessionIdStorage++;
		if(isAtRoot())return false;
		int lastSlashIndex;
		File oldFile = new File(currentDevice.cwd);
		// cwd_logic is the display path; dropping its last segment mirrors the move to the parent.
		lastSlashIndex = currentDevice.cwd_logic.lastIndexOf('/');
		if(lastSlashIndex >= 0)
			currentDevice.cwd_logic=currentDevice.cwd_logic.substring(0, lastSlashIndex);
		// In category mode going up returns straight to the root, since categories sit one level
		// below it.
		if(Global._EXPLORER_MODE)
		{
			if(oldFile.exists())
			{				
				currentDevice.cwd = oldFile.getParent();		
				if(currentDevice.cwd.lastIndexOf('/')!= currentDevice.cwd.length()-1) currentDevice.cwd=currentDevice.cwd+"/";
				synchronized(storageLock) { 
					DirentRequest old = null;
					// A queued result, if any, is sent after 100 ms together with its saved
					// cwdFiles, and no folder is read. Without one the cache is cleared so
					// ListTask reads the parent.
					if (handler != null && ((old = pollResult()) != null)) {
						DirentRequest resp = new DirentRequest(new Global(), Global.listSessionIdStorage, 0, old.items.size(), old.count, old.items);
						resp.path=old.path;
						synchronized(fileListLock) {
							cwdFiles =  (File[]) old.tag;
						}
						Message msg = Message.obtain();
						msg.obj = resp;
						msg.what = Global.STORAGE_DIRECTORY_LIST;
						handler.sendMessageDelayed(msg, 100);
						return true;
					}
				}
				synchronized(fileListLock) {
					cwdFiles = null;
				}
			}			
		}
		else
		currentDevice.cwd=currentDevice.ROOT;
		return startListing(startIndex, count, lazyStart,false);
	}
	public boolean enterDirectory(DirentObj curdir, int startIndex, int count, boolean lazyStart)
	{
		if(currentDevice==null)return false;
		if(curdir==null)
		{
			// A null folder with startIndex 0 restarts at the root, starts the scan on first use
			// and clears the cache; with a larger startIndex it lists the next page of the current
			// folder from the cache.
			if(startIndex==0)
			{
				currentDevice.ResetCwd();	
				startScan();
				synchronized(fileListLock) {
					cwdFiles = null;
				}
			}
		}
		else 
		{
			// Only folder entries (type 32) with a nonzero size can be entered; an empty or
			// unreadable folder has size 0, while an empty category has -1.
			if(curdir.fmt!=32)
				return false;
			if(curdir.filesize==0)
				return false;
			currentDevice.cwd_logic=currentDevice.cwd_logic+"/"+curdir.filename;
			int lastSlashIndex = currentDevice.cwd_logic.lastIndexOf('/');
			// Drops a trailing slash left by a name ending in one, unless that slash is at index 0
			// or 1.
			if(lastSlashIndex>1 &&lastSlashIndex==currentDevice.cwd_logic.length()-1)
				currentDevice.cwd_logic=currentDevice.cwd_logic.substring(0, lastSlashIndex);
			currentDevice.cwd = curdir.pathname;
			if(currentDevice.cwd.lastIndexOf('/')!= currentDevice.cwd.length()-1) 
				currentDevice.cwd=currentDevice.cwd+"/";
			synchronized(fileListLock) {
				cwdFiles = null;
			}
		}
		// A hidden folder passes its flag on, so ListTask marks all its entries hidden.
		return startListing(startIndex, count, lazyStart,curdir==null?false:curdir.ishidden);
	}
}
