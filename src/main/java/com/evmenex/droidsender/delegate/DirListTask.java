/*
 * Pages through the controller's current UPnP directory from a starting offset and turns each
 * returned object into a Global.DirentObj, picking a format code from its content class. It stops
 * once count showable entries are gathered or the listing runs out. For each container it briefly
 * steps inside to read the child count, and for each item without a known size it may issue an
 * HTTP request to get one. Under uiLock, the entries are posted to the UI handler as message 4100,
 * along with the final offset and the reported total.
 */
package com.evmenex.droidsender.delegate;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.upnp.dmc.DLNA_ContentObj;
import org.upnp.dmc.DLNA_MediaItemResource;
import org.upnp.dmc.DLNA_MediaObject;

final class DirListTask implements Runnable {
	/**
	 * Passed through unchanged into the DirentRequest, so the receiver can match the reply to its
	 * request.
	 */
	int startIndex;
	/**
	 * Advanced by each page's size; its final value is reported back.
	 */
	int offset;
	/**
	 * Number of showable entries to collect, also used as the page size for each ListDir call.
	 */
	int count;
	String parentPath;
	/**
	 * When true, every entry is marked hidden without asking Global.isAttrHidden.
	 */
	boolean hideFlag;
	final DlnaCastManager owner;

    public DirListTask(DlnaCastManager owner, int startIndex, int offset,
    		int count, String parentPath, boolean hideFlag) {
        this.owner = owner;
        this.startIndex = startIndex;
        this.offset = offset;
        this.count = count;
        this.parentPath = parentPath;
        this.hideFlag = hideFlag;
    }

	@Override
	public final void run() {
        // Single-element array so that ListDir can write back the total number of children.
        Integer [] totalCount = new Integer[1];
        totalCount[0] =  0;
        List<DLNA_ContentObj> objlist = null;
        List<Global.DirentObj> objarray = new ArrayList<Global.DirentObj>();
        // Counts only entries that Global.isListShowable accepts, so hidden entries make the loop
        // fetch further pages.
        int drawed = 0;
        System.currentTimeMillis();
        do {
            // Checked at the top, so a count of zero or less returns an empty list without calling
            // ListDir.
            if (drawed >= count)
                break;
            objlist = owner.upnpController.ListDir(offset,
                    count, totalCount);
            // A null or empty page ends the loop even if the total says more entries remain.
            if (objlist == null || objlist.size() <= 0)
                break;
            boolean isShowable = false;
            for (int i = 0; i < objlist.size(); i++) {
                DLNA_ContentObj dobj = objlist.get(i);
                DLNA_MediaObject mdo = null;
                long fileSize = -1;
                Global.DirentObj fobj;
                String filter_file_date = "";
                // When media info is available, it supplies the size of the first resource and a
                // date string; otherwise the size stays -1 and the date stays empty.
                if ((mdo = owner.upnpController
                        .GetMediaObjectInfo(dobj.objid)) != null) {
                    if (mdo.itemresource != null
                            && mdo.itemresource.size() > 0)
                        fileSize = mdo.itemresource.get(0).m_Size;
                    filter_file_date = mdo.m_Date;
                }
                // Full path of the entry under parentPath; containers get a trailing slash below.
                String pf = parentPath + dobj.name;
                boolean isHidden = hideFlag;
                if (dobj.container.contains("container")) {
                    Integer count1[] = new Integer[1];
                    count1[0] = 0;
                    // Enters the container and requests one entry only to learn its total child
                    // count, then returns to the parent, so the next ListDir page is still read
                    // from the original directory.
                    owner.upnpController.CD(dobj.objid);
                    owner.upnpController.ListDir(0, 1, count1);
                    owner.upnpController.CDParent();
                    int realsize = 0;
                    // A child count of zero or less becomes 0.
                    if (count1[0].intValue() > 0)
                        realsize = count1[0].intValue();
                    if (pf.lastIndexOf('/') != pf.length() - 1)
                        pf += "/";
                    if (!isHidden)
                        isHidden = Global.isAttrHidden(dobj.name,
                                realsize, 32);
                    fobj = new Global().new DirentObj(
                            1,
                            32, dobj.name, 
                            pf, realsize, isHidden, 0, filter_file_date, dobj);
                } else {
                    // With no size from media info, the item's reachable URI is requested over
                    // HTTP and the helper's return value is used as the size.
                    if (fileSize < 0)
                        fileSize = Global.doHttpRequest(null, "GET", "",
                                DlnaCastManager.pickReachableUri(dobj),
                                "", null, null, "", 0, 0, 0, null);
                    // A size of zero or less becomes 2147483647, so an unknown size still reads as
                    // positive.
                    if (fileSize <= 0)
                        fileSize = 2147483647L;
                    // The second constructor argument is 4 for audio, 8 for video or unknown
                    // items, 2 for images, 16 for text and 32 for containers; any other class
                    // takes its code from Global.FileFmt on the URI.
                    if (dobj.container.contains("item.audioItem")) {
                        if (!isHidden)
                            isHidden = Global.isAttrHidden(dobj.name,
                                    fileSize, 4);
                        fobj = new Global().new DirentObj(
                                1,
                                4, dobj.name, 
                                pf, fileSize, isHidden, 0, filter_file_date, dobj);
                    } else if (dobj.container.contains("item.videoItem")
                            || dobj.container.contains("item.unknownItem")) {
                        if (!isHidden)
                            isHidden = Global.isAttrHidden(dobj.name,
                                    fileSize, 8);
                        fobj = new Global().new DirentObj(
                                1,
                                8, dobj.name, 
                                pf, fileSize, isHidden, 0, filter_file_date, dobj);
                    } else if (dobj.container.contains("item.imageItem")) {
                        if (!isHidden)
                            isHidden = Global.isAttrHidden(dobj.name,
                                    fileSize, 2);
                        fobj = new Global().new DirentObj(
                                1,
                                2, dobj.name, 
                                pf, fileSize, isHidden, 0, filter_file_date, dobj);
                        // pick the first small resource (under 256x256) as thumbnail
                        if (mdo != null && mdo.itemresource != null
                                && mdo.itemresource.size() > 0)
                            for (int mi = 0; mi < mdo.itemresource.size(); mi++)
                                if (mdo.itemresource.get(mi).m_Resolution != null
                                        && mdo.itemresource.get(mi).m_Resolution
                                                .length() > 0)
                                    try {
                                        // Each resolution is parsed as WIDTHxHEIGHT: "160x120"
                                        // gives 19200 pixels, which is under 65536, so that
                                        // resource's URI becomes the thumbnail. A string without
                                        // an "x", or with non-numeric parts, throws and is
                                        // skipped.
                                        String minR = new String(
                                                mdo.itemresource
                                                        .get(mi).m_Resolution)
                                                .toLowerCase();
                                        int ichar = minR.indexOf("x");
                                        int minW = Integer.valueOf(minR
                                                .substring(0, ichar));
                                        int minH = Integer.valueOf(minR
                                                .substring(ichar + 1));
                                        if (minW > 0 && minH > 0
                                                && minW * minH < 256 * 256) {
                                            fobj.thumburi = new String(
                                                    mdo.itemresource.get(mi).m_Uri);
                                            break;
                                        }
                                    } catch (Exception e) {
                                    } catch (Throwable e) {
                                    }
                    } else if (dobj.container.contains("item.textItem")) {
                        if (!isHidden)
                            isHidden = Global.isAttrHidden(dobj.name,
                                    fileSize, 16);
                        fobj = new Global().new DirentObj(
                                1,
                                16, dobj.name, 
                                pf, fileSize, isHidden, 0, filter_file_date, dobj);
                    } else {
                        int format = Global.FileFmt(DlnaCastManager.pickReachableUri(dobj));
                        if (!isHidden)
                            isHidden = Global.isAttrHidden(dobj.name,
                                    fileSize, format);
                        fobj = new Global().new DirentObj(
                        		1,
                                format, dobj.name, 
                                pf, fileSize, isHidden, 0, filter_file_date, dobj);
                    }
                }
                objarray.add(fobj);
                isShowable = Global.isListShowable(fobj);
                if (isShowable)
                    drawed++;
            }
            // Advances by the number of entries actually returned, not by the number requested.
            offset += objlist.size();
            // Stops when the total is unknown (0) or offset reaches the total; for example, a
            // total of 10 stops once offset reaches 10.
            if (totalCount[0].intValue() == 0
                    || offset >= totalCount[0].intValue())
                break;
        } while (true);
        System.currentTimeMillis();
        // uiHandler is checked and used while holding uiLock; if it is null, the listing is simply
        // discarded.
        synchronized (DlnaCastManager.uiLock) {
            if (DlnaCastManager.uiHandler != null) {
                DirentRequest request = new DirentRequest(
                        new Global(), startIndex, offset,
                        count, totalCount[0], objarray);
                Message msg = Message.obtain();
                msg.obj = request;
                msg.what = 4100;
                DlnaCastManager.uiHandler.sendMessage(msg);
                // This sleep runs while uiLock is still held.
                Global.do_sleep(200);
            }
        }
	}
 }
