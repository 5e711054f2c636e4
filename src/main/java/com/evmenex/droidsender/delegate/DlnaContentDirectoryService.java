package com.evmenex.droidsender.delegate;

import android.util.Log;

import java.util.Iterator;

import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
    UPnP媒体目录服务
*/
public final class DlnaContentDirectoryService extends AbstractContentDirectoryService
{
    /**
     * A null, empty or "*" id browses root "0", and an unknown id returns an empty result. An item
     * returns itself whatever the flag is. METADATA returns the container itself. Otherwise the
     * method returns one page of children, containers before items.
     */
    public final BrowseResult browse(String id, BrowseFlag browseFlag, String filter, long firstResult, long maxResults, SortCriterion[] orderby) throws ContentDirectoryException
    {
        try
        {
            DIDLContent didl = new DIDLContent();
            Container container = null;
            
            
            Log.v(Global.LOGTAG, "[DMS]Browsing id: "+id);
            if (id == null || id.length() == 0 || id.equals("*")) id = "0";
            
            DirectoryEntry entry = DlnaMediaServer.getObject(id);
            if(entry == null) return new BrowseResult("", (long)0, (long)0);
            
            if (entry.isItem()) 
            {
                didl.addItem(entry.getItem()); 
                Log.v(Global.LOGTAG, "[DMS]Browsing return item: "+entry.getItem().getTitle()); 
                return new BrowseResult(new DIDLParser().generate(didl), (long)1, (long)1); 
            }
            
            
            if (browseFlag == BrowseFlag.METADATA)
            {   
                container = entry.getContainer();
                didl.addContainer(container);
                Log.v(Global.LOGTAG, "[DMS]Browsing return metadata: "+container.getTitle());
                return new BrowseResult(new DIDLParser().generate(didl), (long)1, (long)1);
            }
            
            
            // currentIndex is 1-based, firstResult is the 0-based starting index
            long resultCount = 0, totalCount = 0, currentIndex = 0;
            
            for(Iterator iter = entry.getContainer().getContainers().iterator(); iter.hasNext();)
            {
                container = (Container)iter.next();
                // Skips the first firstResult children. For example, firstResult 2 with maxResults
                // 3 returns children 3 to 5.
                if((++currentIndex)<=firstResult) continue;
                // A negative maxResults means no limit. Past the limit the loop still runs, but it
                // adds nothing more.
                if(maxResults>=0&&resultCount>=maxResults) continue;
                resultCount++;
                didl.addContainer(container);
                Log.v(Global.LOGTAG, "[DMS]Browsing add child container: "+container.getTitle()+" at "+currentIndex);
            }
            
            for(Iterator iter = entry.getContainer().getItems().iterator(); iter.hasNext();)
            {
                Item item = (Item)iter.next();
                if((++currentIndex)<=firstResult) continue;
                if(maxResults>=0&&resultCount>=maxResults) continue;
                resultCount++;
                didl.addItem(item);
                Log.v(Global.LOGTAG, "[DMS]Browsing add child item: "+item.getTitle()+" at "+currentIndex);
            }
            
            // The total comes from getChildCount, not from the count of children walked above.
            totalCount = entry.getContainer().getChildCount();
            return new BrowseResult(new DIDLParser().generate(didl), resultCount, totalCount);
        }
        catch (Exception e)
        {
            // Any failure, such as an entry without a container, is reported as CANNOT_PROCESS.
            throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
        }
    }
    
    @Override
    public final BrowseResult search(String id, String search, String filter, long firstResult, long maxResults, SortCriterion[] orderby) throws ContentDirectoryException
    {
        return super.search(id, search, filter, firstResult, maxResults, orderby);
    }
}
