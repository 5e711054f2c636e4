/*
 * Runs on its own thread to list one page of an SMB directory and post it to CifsManager's
 * handler. While holding listLock it lists basePath only when manager.cachedEntries is null, then
 * walks from startIndex, building DirentObj entries until count showable ones are collected or the
 * directory ends. Directories get fmt 32, a trailing '/' on the link and their child count as
 * size. The page is posted as a DirentRequest with SMB_DIRECTORY_LIST, or the hostname is posted
 * with SMB_DIRECTORY_LIST_REAUTH when nothing was listed and the connection was judged failed.
 */
package com.evmenex.droidsender.delegate;

import android.os.Message;

import com.evmenex.droidsender.delegate.Global.DirentObj;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

final class DirectoryListTask implements Runnable {
    int sessionId = 0;
    int startIndex = 0;
    int count = 0;
    String basePath = "";
    String hostname = "";
    /**
     * When true, every entry on the page is marked hidden without calling isAtrHidden's check.
     */
    boolean knownHidden = false;
    final CifsManager manager;

    public DirectoryListTask(
            CifsManager mgr,
            int session,
            int from,
            int count,
            String base,
            String host,
            boolean isHidden) {
        manager = mgr;
        sessionId = session;
        this.startIndex = from;
        this.count = count;
        basePath = base;
        hostname = host;
        knownHidden = isHidden;
    }

    @Override
    public final void run() {
        boolean time_out = false;
        boolean connOK = true;

        Integer dirSize = 0;
        List<DirentObj> items = new ArrayList<DirentObj>();

        System.currentTimeMillis();

        // The lock is held across all network calls, so CifsManager's changes to cachedEntries
        // wait until this page is built.
        synchronized (CifsManager.listLock) {
            // Later pages of the same directory find the cache filled and skip the network
            // listing.
            if (manager.cachedEntries == null) {
                try {
                    final jcifs.smb.SmbFile dir = new jcifs.smb.SmbFile(basePath);
                    manager.cachedEntries = dir.listFiles();
                    // An empty listing counts as a failed connection only at the share root,
                    // judged from currentDevice at run time; an empty subdirectory simply lists
                    // nothing.
                    if (manager.cachedEntries == null
                            || manager.cachedEntries.length == 0) {
                        if (CifsManager.isAtRoot()) {
                            connOK = false;
                        }
                    }
                } catch (MalformedURLException mue) {
                } catch (jcifs.smb.SmbAuthException e) {
                    // Only an authentication failure marks the connection bad; other errors leave
                    // connOK true and produce an empty page instead of a re-auth request.
                    connOK = false;
                } catch (Exception smbe) {
                } catch (Throwable smbe) {
                }
            }

            // A startIndex at or past the end skips the walk and posts an empty page, unless
            // connOK is false.
            if (manager.cachedEntries != null && manager.cachedEntries.length > 0
                    && startIndex < manager.cachedEntries.length) {
                dirSize = Integer.valueOf(manager.cachedEntries.length);
                // count is clamped to what remains: 100 entries, start 90 and count 64 give count
                // 10.
                if ((startIndex + count) > manager.cachedEntries.length) {
                    count = manager.cachedEntries.length - startIndex;
                }
                int goodCount = 0;

                // Only showable entries count toward count, but every built entry goes into items,
                // so with 3 non-showable entries among the first 67, start 0 and count 64 return
                // 67 items.
                for (int i = startIndex; goodCount < count; i++) {
                    long lastModifiedTime = manager.cachedEntries[i].getLastModified();
                    boolean isHidden = knownHidden;
                    try {
                        String name = manager.cachedEntries[i].getName();
                        int fmt;
                        String link = basePath + name;
                        DirentObj tempObj;

                        if (manager.cachedEntries[i].isDirectory()) {
                            fmt = 32;
                            if (name.lastIndexOf('/') == (name.length() - 1)) {
                                // strip the trailing '/' of a directory name
                                name = name.substring(0, name.length() - 1);
                            }
                            if (link.lastIndexOf('/') != (link.length() - 1)) {
                                link = link + "/";
                            }
                            // A directory's size is its number of children, found by a second
                            // listing for each subdirectory; any error leaves it 0.
                            long size = 0;
                            try {
                                final jcifs.smb.SmbFile subDir = new jcifs.smb.SmbFile(link);
                                jcifs.smb.SmbFile subDirs[] = subDir.listFiles();
                                if (subDirs != null && subDirs.length > 0) {
                                    size = subDirs.length;
                                }
                            } catch (MalformedURLException mue) {
                            } catch (Exception smbe) {
                            } catch (Throwable smbe) {
                            }
                            if (isHidden == false) {
                                isHidden = Global.isAttrHidden(name, size, fmt);
                            }
                            tempObj = new Global().new DirentObj(
                                    2,
                                    fmt,
                                    name,
                                    link,
                                    size,
                                    isHidden,
                                    lastModifiedTime,
                                    "",
                                    null);
                        } else {
                            fmt = Global.FileFmt(name);
                            final long size = manager.cachedEntries[i].length();
                            if (isHidden == false) {
                                isHidden = Global.isAttrHidden(name, size, fmt);
                            }
                            tempObj = new Global().new DirentObj(
                                    2,
                                    fmt,
                                    name,
                                    link,
                                    size,
                                    isHidden,
                                    lastModifiedTime,
                                    "",
                                    null);
                        }
                        final DirentObj secObj = tempObj;

                        items.add(secObj);

                        if (Global.isListShowable(secObj))
                            goodCount++;
                    } catch (jcifs.smb.SmbException smbe) {
                    } catch (Exception smbe) {
                    } catch (Throwable smbe) {
                    }
                    // Stops at the last entry even when fewer than count showable ones were found.
                    if (i >= dirSize - 1)
                        break;
                }
            } else {
                if (connOK == false) {
                    // The re-auth message is sent only when nothing was listed and the connection
                    // was judged failed.
                    time_out = true;
                }
            }

        }

        System.currentTimeMillis();

        synchronized (CifsManager.handlerLock) {
            // After CifsManager.destroy the handler is null and the finished page is dropped.
            if (manager.handler != null) {
                final Message msg = Message.obtain();
                if (time_out == true) {
                    msg.obj = hostname;
                    msg.what = Global.SMB_DIRECTORY_LIST_REAUTH;
                    manager.handler.sendMessage(msg);
                    Global.do_sleep(200);
                } else {
                    // dirSize carries the total number of entries in the directory, while items
                    // holds only this page.
                    msg.obj = new DirentRequest(
                            new Global(),
                            sessionId,
                            0,
                            items.size(),
                            dirSize,
                            items);
                    msg.what = Global.SMB_DIRECTORY_LIST;
                    manager.handler.sendMessage(msg);
                    Global.do_sleep(200);
                }
            }
        }
    }
}
