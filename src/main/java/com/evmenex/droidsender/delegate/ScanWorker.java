/*
 * Takes folders from the front of the owner's pendingDirs and scans them until the queue has
 * stayed empty for more than maxIdleRounds polls in a row.
 */
package com.evmenex.droidsender.delegate;

import android.util.Log;

final class ScanWorker extends Thread {
	final ScanStarter starter;
	ScanWorker(ScanStarter starter) {
		super();
		this.starter = starter;
	}
	@Override
	public final void run()
	{
		int waitTimes = 0;
		long now=starter.owner.scanStartTime;	
		Log.i(Global.LOGTAG,"Storage Scan init\n");
		do {
			String nextStr=null;
			synchronized(LocalStorage.scanLock) { 
				if(starter.owner.pendingDirs.size()>0)
				{
					nextStr=starter.owner.pendingDirs.get(0);
					starter.owner.pendingDirs.remove(0);
				}
			}
			if(nextStr!=null)
			{
				starter.owner.scanDirectory(nextStr);
				now = System.currentTimeMillis();
				waitTimes = 0;
			}
			else
			{
				// At the defaults, 61 idle rounds of 500 ms, about 30 s, end the thread; finding
				// work resets the count. Each idle round forces a category refresh in category
				// mode.
				Global.do_sleep(starter.owner.scanIntervalMs);
				if (!Global._EXPLORER_MODE)
					starter.owner.notifyCategories(Global.listSessionIdStorage, true);
				waitTimes++;
			}
		} while(waitTimes <= starter.owner.maxIdleRounds);
		Log.i(Global.LOGTAG,"Storage Scan done in "+(now-starter.owner.scanStartTime)+"ms\n");
	}
}
