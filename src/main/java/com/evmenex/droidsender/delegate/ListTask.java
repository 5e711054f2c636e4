/*
 * Builds one page of directory entries on a worker thread and posts it to the owner's handler as a
 * STORAGE_DIRECTORY_LIST message. In category mode it pages through one of the owner's scanned
 * file lists, picked by matching the path against the four category folder paths; at the root it
 * hands off to notifyCategories. In explorer mode it pages through the folder listing cached in
 * the owner's cwdFiles. Reading runs under fileListLock, which the scanner and navigation also
 * take, and sending runs under storageLock, where destroy clears the handler.
 */
package com.evmenex.droidsender.delegate;

import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.evmenex.droidsender.delegate.Global.DirentObj;

final class ListTask implements Runnable {
	final LocalStorage owner;
	int sessionId;
	int startIndex;
	/**
	 * Page size requested; run() lowers it to the entries left after startIndex.
	 */
	int count;
	String dirPath;
	/**
	 * When set, every entry of this listing is marked hidden whatever its own name or attributes;
	 * only the explorer branch reads it.
	 */
	boolean forceHidden=false;
	public ListTask(LocalStorage owner,int sessionId,
    		int startIndex, int count, String dirPath,boolean forceHidden)
    {
    	this.owner = owner;
        this.sessionId = sessionId;
    	this.startIndex = startIndex;
        this.count = count;
        this.dirPath = dirPath;
        this.forceHidden = forceHidden;
    }	
	@Override
	public final void run()
	{
		// Total entries in the source list, sent so the receiver can page; stays 0 when the source
		// is empty or startIndex is past its end.
		Integer sTotalSize = 0;
		List<DirentObj> curItems = new ArrayList<DirentObj>();
		long startMs = System.currentTimeMillis();
		// Counts only entries that pass Global.isListShowable, so hidden entries are added to
		// curItems but do not use up the page.
		int count0 = 0;
		synchronized(LocalStorage.fileListLock) {
			if (!Global._EXPLORER_MODE) {
				int itemType=0;
				ArrayList<File> imgFiles = null;
				if(LocalStorage.isAtRoot())
				{
					owner.notifyCategories(this.sessionId, true);
					// The root shows the category folders instead, sent by notifyCategories with
					// forceSend, so this task posts no list message.
					return;
				}
				else
				{
					if(this.dirPath.equalsIgnoreCase(LocalStorage.imageDirPath))
					{
						itemType=2;
						imgFiles = owner.imageFiles;
					}
					else if(this.dirPath.equalsIgnoreCase(LocalStorage.musicDirPath))
					{
						itemType=4;
						imgFiles = owner.musicFiles;
					}
					else if(this.dirPath.equalsIgnoreCase(LocalStorage.videoDirPath))
					{
						itemType=8;
						imgFiles = owner.videoFiles;
					}
					else if(this.dirPath.equalsIgnoreCase(LocalStorage.documentDirPath))
					{
						itemType=16;
						imgFiles = owner.documentFiles;
					}
				}							
				// A path matching none of the four categories leaves imgFiles null, and an empty
				// page is sent.
				if (imgFiles!=null && imgFiles.size()>0 && this.startIndex<imgFiles.size())
				{
					sTotalSize = imgFiles.size();
					// Example: 25 files, startIndex 10 and count 20 give count 15, so the loop
					// stops after 15 showable entries or at index 24, whichever comes first.
					if(this.startIndex + count > imgFiles.size())
						count = imgFiles.size() - this.startIndex;
					for(int i1 = this.startIndex; count0 < count; i1++)
					{
						File cFile = imgFiles.get(i1);
						String name = cFile.getName();
		    			String pathname = cFile.getAbsolutePath();
		    			long filesize = cFile.length();
		    			boolean ishidden = false;
		    			// Any dot-prefixed component in the path, such as a file inside a hidden
		    			// folder, marks the file hidden before its own attributes are checked.
		    			if(pathname.contains("/."))
		    			{
		    				ishidden = true;
		    			}
		    			if(!ishidden)ishidden = Global.isAttrHidden(name, filesize, itemType);
		    			DirentObj curitem = new Global().new DirentObj(3, itemType,name, pathname, filesize,ishidden,cFile.lastModified(),"",null);
		    			curItems.add(curitem);
		    			if(Global.isListShowable(curitem)){
		    				count0++;
			    		}
						// Hidden entries do not raise count0, so without this stop the loop would
						// read past the last index.
						if(i1 >= sTotalSize - 1) {
		    				break;
						}
					}
				}
			}
			else
			{
				// The directory is read once and cached in cwdFiles for later pages until
				// navigation clears it. Only a listing of the current folder fills it, so a task
				// that runs late leaves no other folder there.
				if(owner.cwdFiles==null && this.dirPath.equals(LocalStorage.currentDevice.cwd))
				{
					File dir = new File(dirPath);
					if(dir.exists()){
						try {
							owner.cwdFiles = dir.listFiles();
						} catch (Exception e) {				
						} catch (Throwable ex) {
						}
					}
				}
				if (owner.cwdFiles!=null && owner.cwdFiles.length>0 && startIndex<owner.cwdFiles.length)
				{
					sTotalSize = owner.cwdFiles.length;
					if(startIndex + count > owner.cwdFiles.length)
						count = owner.cwdFiles.length - startIndex;
					for(int i1 = startIndex; count0 < count; i1++)
					{
						long donotscan = owner.cwdFiles[i1].lastModified();
						boolean ishidden = forceHidden;
						try {
							String name = owner.cwdFiles[i1].getName();
							DirentObj curitem=null;
							if(owner.cwdFiles[i1].isDirectory())
							{
								// A folder's size field holds its number of children, 0 when it is
								// empty or cannot be listed; enterDirectory refuses folders whose
								// size is 0.
								int folderCount=0;
								File[] subitems=null;
								File subdir = new File(owner.cwdFiles[i1].getAbsolutePath());
								try {
									subitems = subdir.listFiles();
									if(subitems!=null && subitems.length>0)
										folderCount=subitems.length;
								} catch (Exception e) {				
								} catch (Throwable ex) {
								}
				    			String pathname = owner.cwdFiles[i1].getAbsolutePath();
				    			// Folder paths end in a slash, the same form enterDirectory gives
				    			// cwd.
				    			if(pathname.lastIndexOf('/')!= pathname.length()-1) pathname=pathname+"/";
				    			if(!ishidden)ishidden = Global.isAttrHidden(name, folderCount, 32);
				    			curitem = new Global().new DirentObj(3, 32,name, pathname, folderCount,ishidden,donotscan,"",null);
							}
							else
							{
								int filetype = Global.FileFmt(name);
								long filesize = owner.cwdFiles[i1].length();
								if(!ishidden)ishidden = Global.isAttrHidden(name, filesize,filetype);
			    				curitem = new Global().new DirentObj(3, filetype, name, owner.cwdFiles[i1].getAbsolutePath(), filesize, ishidden,donotscan,"",null);							
							}
							curItems.add(curitem);
							if(Global.isListShowable(curitem)){
								count0++;
				    		}
						} catch (Exception ex) {
						} catch (Throwable ex) {
						}
						if(i1 >= sTotalSize - 1) {
		    				break;
						}
					}
				}
			}
		}
		long sTimeElapsed = System.currentTimeMillis() - startMs;
		synchronized(LocalStorage.storageLock) {				
			if (owner.handler != null)
			{
				DirentRequest resp=null;
				// Carries this task's session id, the number of entries actually built and the
				// total of the source list.
				resp = new DirentRequest(new Global(), sessionId, 0, curItems.size(), sTotalSize, curItems);
				Message msg = Message.obtain();
				msg.obj = resp;
				msg.what = Global.STORAGE_DIRECTORY_LIST;
				owner.handler.sendMessage(msg);
				// The pause holds storageLock, so other senders on that lock wait behind it.
				Global.do_sleep(200);
			}
		}
	}
}
