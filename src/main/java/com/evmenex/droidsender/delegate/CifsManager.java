/*
 * Tracks SMB devices found on the network and drives directory browsing on the chosen device,
 * reporting results to an Android Handler. Devices live in a TreeMap keyed by device key and
 * guarded by deviceLock, and each add or remove posts a cloned copy of the map with SMB_REFRESH.
 * connect increments the static sessionId and starts a NetworkScanTask thread, and init calls it
 * when the first handler is set. Browsing first changes currentDevice.cwd and cwd_logic, then
 * starts a DirectoryListTask thread that fills cachedEntries under listLock; goUp can instead
 * replay a batch saved earlier by queueList.
 */
package com.evmenex.droidsender.delegate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evmenex.droidsender.delegate.Global.DeviceObj;
import com.evmenex.droidsender.delegate.Global.DirentObj;

import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.TreeMap;

public final class CifsManager {
    Handler handler = null;
    public static Context context = null;
    static final Object handlerLock = new Object();
    /**
     * Created by resetDevices or addDevice; removeDevice reads it without creating it, so connect
     * or addDevice must have run first.
     */
    public TreeMap<String, DeviceObj> devices = null;
    /**
     * Static so DirectoryListTask can reach it through isAtRoot; setCurrentDevice replaces it.
     */
    public static DeviceObj currentDevice = null;
    public static final Object startLock = new Object();
    public static final Object deviceLock = new Object();
    public static final Object listLock = new Object();
    private static final int BATCH_SIZE = 64;
    /**
     * Starts at 0, which connect takes to mean no scan has run yet and so clears the device map;
     * each connect hands the incremented value to its scan task.
     */
    public static int sessionId = 0;

    /**
     * Listing of the current directory, shared with DirectoryListTask under listLock: null makes
     * the next task list the directory again, while a non-null array lets later pages reuse it.
     */
    jcifs.smb.SmbFile[] cachedEntries = null;
    /**
     * Used as a stack: queueList pushes at the front and pollBatch pops from the front, so the
     * most recently queued batch comes back first.
     */
    private LinkedList<DirentRequest> pendingBatches = new LinkedList<DirentRequest>();

    static int pendingCount = 0;

    Random random = new Random(System.currentTimeMillis());

    /**
     * Stores a copy of the items with the count, path and current cachedEntries; the fifth
     * argument comes back as temp.tag in goUp and becomes cachedEntries again.
     */
    public final void queueList(List<DirentObj> items, Integer count, String path) {
        DirentRequest temp = new DirentRequest(new Global(), Global.copyDirentObj(items),
                new Integer(count), new String(path), cachedEntries);
        pendingBatches.addFirst(temp);
    }

    private DirentRequest pollBatch() {
        DirentRequest element = null;
        try {
            // On an empty list removeFirst throws NoSuchElementException, which becomes a null
            // return, so callers test for null instead of catching.
            element = pendingBatches.removeFirst();
        } catch (NoSuchElementException e) {
            element = null;
        } catch (Exception e) {
            element = null;
        }

        return element;
    }

    private void resetDevices() {
        synchronized (deviceLock) {
            // Clears the existing map in place when there is one, so the same map object is kept;
            // otherwise it creates a new one.
            if (devices != null)
                devices.clear();
            if (devices == null) {
                devices = new TreeMap<String, DeviceObj>();
            }
        }
    }

    public final void removeDevice(String hostname) {
        // A null or empty hostname, or a key not in the map, returns without posting any message.
        if (hostname == null || hostname.length() == 0)
            return;
        synchronized (deviceLock) {
            DeviceObj dev = devices.get(hostname);
            if (dev == null)
                return;
            devices.remove(hostname);
            Log.i(Global.LOGTAG, "CIFS remove: " + hostname);
            synchronized (handlerLock) {
                if (handler != null) {
                    // The clone is taken while deviceLock is held, so the handler's thread gets a
                    // snapshot that later adds and removes do not change.
                    TreeMap<String, DeviceObj> newList = (TreeMap<String, DeviceObj>) devices.clone();
                    Message msg;
                    msg = Message.obtain();
                    msg.obj = newList;
                    msg.what = Global.SMB_REFRESH;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    public final void addDevice(String hostname, String deviceKey, int totalsize, boolean encrypted) {
        // Entries are keyed by deviceKey, so a null or empty key is dropped; a key seen again
        // updates the existing entry instead of adding a second one.
        if (deviceKey == null || deviceKey.length() == 0)
            return;
        synchronized (deviceLock) {
            if (devices == null) {
                devices = new TreeMap<String, DeviceObj>();
            }

            DeviceObj dev = devices.get(deviceKey);
            if (dev == null) {
                // The type value 4 matches the check in setCurrentDevice, so devices created here
                // are the ones that take a username and password there.
                final DeviceObj mobj = new Global().new DeviceObj(4,
                        1, hostname, deviceKey, "", encrypted,
                        null, "", "");
                mobj.totalsize = totalsize;
                devices.put(deviceKey, mobj);
                Log.i(Global.LOGTAG, "CIFS found: " + deviceKey + "," + hostname + "," + encrypted);
            } else {
                // An empty hostname on a repeat sighting keeps the stored name, but encrypted and
                // totalsize are overwritten on every call.
                if (hostname != null && hostname.length() > 0)
                    dev.hostname = hostname;
                dev.encrypted = encrypted;
                dev.totalsize = totalsize;
            }
            // Every accepted call posts a refresh, even when a repeat sighting changed nothing.
            synchronized (handlerLock) {
                if (handler != null) {
                    TreeMap<String, DeviceObj> newList = (TreeMap<String, DeviceObj>) devices.clone();
                    Message msg;
                    msg = Message.obtain();
                    msg.obj = newList;
                    msg.what = Global.SMB_REFRESH;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    public final void init(Context activity, Handler handler) {
        synchronized (handlerLock) {
            // A second init only swaps the handler and context and starts no scan; because destroy
            // sets the handler to null, an init after destroy starts a new scan.
            if (this.handler != null) {
                this.handler = handler;
                context = activity;
                Log.i(Global.LOGTAG, "CIFS already Initialized\n");
                return;
            }
            this.handler = handler;
            context = activity;
            connect("");
        }
        Log.i(Global.LOGTAG, "CIFS Init done\n");
    }

    public final void destroy() {
        synchronized (handlerLock) {
            // Running tasks check handler under handlerLock before posting, so once it is null
            // their results are dropped.
            this.handler = null;
        }
        Log.i(Global.LOGTAG, "CIFS Destroy done\n");
    }

    public final void loadPage(String pageId) {
        if (this.handler == null)
            return;
        try {
            // The id splits at its last '.', for example "host.dev.3" gives hostDev "host.dev."
            // with the dot kept and page 3; the task is handed pages 2, 3 and 4.
            int pos = pageId.lastIndexOf('.');
            String hostDev = pageId.substring(0, pos + 1);
            int page = Integer.parseInt(pageId.substring(pos + 1));

            Runnable cifs_search_task = new SmbSearchTask(this,
                    sessionId,
                    page - 1,
                    new String(hostDev),
                    page,
                    page + 1,
                    true
            );

            new Thread(cifs_search_task).start();
            Global.do_sleep(200);
        } catch (Exception e) {
        } catch (Throwable e) {
        }
    }

    public final void connect(String wantCifsHost) {
        synchronized (startLock) {
            // The map is cleared only before the very first scan; later connects keep devices
            // already found.
            if (sessionId == 0)
                resetDevices();
            // Each scan task is given a new id, so it can be told apart from tasks started by
            // earlier connects.
            ++sessionId;
            pendingCount = 0;

            Runnable ndsm_task = new NetworkScanTask(this,
                    sessionId,
                    new String(wantCifsHost)
            );

            new Thread(ndsm_task).start();
        }
    }

    public static void setCurrentDevice(DeviceObj obj, String username, String password) {
        currentDevice = obj;
        // A null device or one of any type other than 4 is stored as current without credentials
        // and without a cwd reset.
        if (currentDevice == null)
            return;

        if (currentDevice.type != 4)
            return;

        currentDevice.username = username;
        currentDevice.password = password;
        currentDevice.ResetCwd();
    }

    /**
     * Bumping listSessionIdSmb gives this listing a new session id; cwd and hostname are read now,
     * so later navigation does not change what this task lists.
     */
    private boolean startListing(int from, int count, boolean doSleep, boolean isHidden) {
        ++Global.listSessionIdSmb;

        Runnable list_task = new DirectoryListTask(
                this,
                Global.listSessionIdSmb,
                from,
                count,
                new String(currentDevice.cwd),
                new String(currentDevice.hostname),
                isHidden
        );

        new Thread(list_task).start();
        // Only callers that pass doSleep are held for 200 ms after the thread starts.
        if (doSleep)
            Global.do_sleep(200);

        return true;
    }

    public static boolean isAtRoot() {
        // Needs currentDevice to be set; DirectoryListTask calls this while holding listLock.
        return (currentDevice.cwd.equals(currentDevice.ROOT));
    }

    public boolean goUp(int from, int count, boolean doSleep) {
        final int fsep = '/';
        int last = -1;

        if (currentDevice == null)
            return false;

        // The id is incremented before the root check, so even a refused goUp gives listings a new
        // session id.
        ++Global.listSessionIdSmb;

        if (currentDevice.cwd.equals(currentDevice.ROOT))
            return false;

        // cwd_logic loses its last segment, so "/a/b" becomes "/a".
        last = currentDevice.cwd_logic.lastIndexOf(fsep);
        if (last >= 0)
            currentDevice.cwd_logic = currentDevice.cwd_logic.substring(0, last);

        last = currentDevice.cwd.lastIndexOf(fsep);

        if (last > 0 && last == (currentDevice.cwd.length() - 1)) {
            // ignore the last "/"
            last = currentDevice.cwd.substring(0, last - 1).lastIndexOf(fsep);
        }

        // A '/' at index 0 or no parent '/' leaves cwd as it is and returns false.
        if (last > 0 && last < (currentDevice.cwd.length() - 1)) {
            currentDevice.cwd = currentDevice.cwd.substring(0, last + 1);
            // When a handler is set, the most recent queued batch is sent again instead of listing
            // the parent; if none is queued it returns false, with cwd already moved up.
            synchronized (handlerLock) {
                if (handler != null) {
                    Message msg;
                    DirentRequest temp;

                    temp = pollBatch();
                    if (temp == null)
                        return false;
                    DirentRequest eventObj = new DirentRequest(
                            new Global(),
                            Global.listSessionIdSmb,
                            0,
                            temp.items.size(),
                            temp.count,
                            temp.items
                    );
                    eventObj.path = temp.path;

                    synchronized (listLock) {
                        // The restored entries let the next paged listing reuse the parent's
                        // listing.
                        cachedEntries = (jcifs.smb.SmbFile[]) temp.tag;
                    }

                    msg = Message.obtain();
                    msg.obj = eventObj;
                    msg.what = Global.SMB_DIRECTORY_LIST;
                    // The replayed list carries the new listSessionIdSmb and reaches the handler
                    // after 100 ms.
                    handler.sendMessageDelayed(msg, 100);
                    return true;
                }
            }
            synchronized (listLock) {
                // With no handler, the cache is cleared so the task lists the parent again.
                cachedEntries = null;
            }
            return startListing(from, count, doSleep, false);
        }

        return false;
    }

    public final boolean enterDirectory(DirentObj init, int from, int count) {
        if (currentDevice == null)
            return false;

        if (init == null) {
            // A null entry with from 0 goes back to the share root; a null entry with a later from
            // lists the next page of the current directory and reuses cachedEntries.
            if (from == 0) {
                // enter top directory and list content
                currentDevice.ResetCwd();
                synchronized (listLock) {
                    cachedEntries = null;
                }
            }
        } else {
            // Only entries with fmt 32 and a nonzero filesize are entered; DirectoryListTask gives
            // directories fmt 32 and their child count as size, so empty folders are refused.
            if (init.fmt != 32)
                return false;
            if (init.filesize == 0)
                return false;

            currentDevice.cwd_logic = currentDevice.cwd_logic + "/" + init.filename;
            final int fsep = '/';
            int slashIndex = currentDevice.cwd_logic.lastIndexOf(fsep);

            // A filename ending in '/' would leave a trailing slash on cwd_logic, which is removed
            // here.
            if (slashIndex > 1 && slashIndex == (currentDevice.cwd_logic.length() - 1)) {
                // drop a trailing slash
                currentDevice.cwd_logic = currentDevice.cwd_logic.substring(0, slashIndex);
            }

            slashIndex = currentDevice.cwd.lastIndexOf(fsep);
            if (slashIndex != (currentDevice.cwd.length() - 1)) {// no slash at
                // the end
                currentDevice.cwd = currentDevice.cwd + "/" + init.filename;
            } else {
                currentDevice.cwd = currentDevice.cwd + init.filename;
            }

            slashIndex = currentDevice.cwd.lastIndexOf(fsep);
            if (slashIndex != (currentDevice.cwd.length() - 1)) {// no slash at
                // the end
                currentDevice.cwd += "/";
            }

            synchronized (listLock) {
                cachedEntries = null;
            }
        }

        // A hidden folder passes its flag on, so every entry listed inside it is marked hidden.
        boolean isHidden = false;
        if (init != null)
            isHidden = init.ishidden;
        return startListing(from, count, false, isHidden);
    }
}
