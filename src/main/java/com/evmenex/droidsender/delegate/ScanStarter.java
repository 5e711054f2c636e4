/*
 * Starts the storage scan: after an optional delay it queues every storage root on the owner's
 * pendingDirs and starts one ScanWorker per root plus one, all sharing that queue.
 */
package com.evmenex.droidsender.delegate;

final class ScanStarter extends Thread {
	final LocalStorage owner;
	ScanStarter(LocalStorage owner) {
		super();
		this.owner = owner;
	}
	@Override
	public final void run()
	{
		if (Global.LOAD_STORAGE_DELAY>100)
			Global.do_sleep(Global.LOAD_STORAGE_DELAY-100);
		synchronized(LocalStorage.scanLock) {
			for(int i = 0;i < LocalStorage.storageRoots.size(); i++)
				owner.pendingDirs.add(LocalStorage.storageRoots.get(i));
		}
		int scanThreads = LocalStorage.storageRoots.size()+1;
		for (int x=0; x < scanThreads;x++)
			new ScanWorker(this).start();
	}
}
