/*
 * Serves the phone's media as a UPnP ContentDirectory. A static tree of DirectoryEntry objects,
 * keyed by id in objectMap, holds a root with Videos, Audios and Images containers, and browse
 * answers control-point requests from that tree. start2 builds the LocalDevice with its annotated
 * service, icon and hashed UDN, opens an HttpMediaServer if none exists, and binds the Android
 * UPnP service. setupContainers links the three containers under the root and starts a
 * MediaScanner to fill them. stop empties the tree and map, removes the device and unbinds, so the
 * cycle can run again.
 */
package com.evmenex.droidsender.delegate;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.UUID;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.Icon;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

public class DlnaMediaServer extends AbstractContentDirectoryService 
{
	/**
	 * Object ids of the fixed tree: the root is "0" and its three media containers are "1" to "3".
	 * The root's parent id is "-1".
	 */
	public static final String ROOT_ID="0";
	public static final String VIDEO_ID="1";
	public static final String AUDIO_ID="2";
	public static final String IMAGE_ID="3";
	public static final String VIDEO_ITEM_PREFIX="video-item-";
	public static final String AUDIO_ITEM_PREFIX="audio-item-";
	public static final String IMAGE_ITEM_PREFIX="image-item-";
	/**
	 * Creator string for the root and the three containers. They read it once, at class
	 * initialisation, so a later change doesn't reach them.
	 */
	public static String serverName = "Media Server";
	/**
	 * Every browsable object, by id. createRootObject registers the root during class
	 * initialisation, which needs this map declared above rootObject. stop clears the map and
	 * setupContainers registers the root again.
	 */
	private static HashMap<String, DirectoryEntry> objectMap = new HashMap<String, DirectoryEntry>();
	private static DirectoryEntry rootObject = createRootObject();
	/**
	 * Set from an MD5 of the hardware address plus manufacturer and model, so the same input
	 * string gives the same UDN on every build.
	 */
	private static UDN udn = null;
	/**
	 * Non-null once a device was built. start2 builds one only while this is null, and stop sets
	 * it back to null.
	 */
	private static LocalDevice localDevice = null;	
	/**
	 * Fallback host used until setHostAddress receives a non-empty address. It is only reported
	 * through getServerAddress and the log.
	 */
	private static String hostAddress = "192.168.43.99";
	private static byte [] iconData = null;
	private static int iconWidth = 48;
	private static int iconHeight = 48;
	private static int iconResId = -1;
	private static String modelName = "DMS";
	private static int deviceVersion = 1;
	/**
	 * Created once and left alone by stop, so a later start2 reuses it and its port.
	 */
	static HttpMediaServer  httpServer = null;
	/**
	 * Port asked for when the HTTP server is created, then replaced with the port the server
	 * reports.
	 */
	private static int      httpPort = 59876;
	static Context context = null;
	static Container videosContainer = new Container(VIDEO_ID,ROOT_ID,"Videos",serverName,new DIDLObject.Class("object.container"),0);
	static Container audiosContainer = new Container(AUDIO_ID,ROOT_ID,"Audios",serverName,new DIDLObject.Class("object.container"),0);
	static Container imagesContainer = new Container(IMAGE_ID,ROOT_ID,"Images",serverName,new DIDLObject.Class("object.container"),0);
	/**
	 * 0 until setupContainers runs, then 1, which makes further calls return at once. stop sets it
	 * back to 0.
	 */
	static int initState = 0;
	/**
	 * Thumbnail base folder: "/" until setupContainers points it under Global.SYSPATH.
	 */
	static String thumbsPath = "/";
    /**
     * start2 binds only while this is null. stop uses it to remove the device and shut the
     * registry, then clears it.
     */
    static AndroidUpnpService upnpService=null;
	/**
	 * The same connection object is used both to bind and to unbind the service.
	 */
	private static ServiceConnection upnpConnection = new UpnpServiceConnection();

	/**
	 * Builds the read-only, searchable root container with parent id "-1" and a child count of 0.
	 * As a side effect it registers the root in objectMap; it runs from the rootObject
	 * initialiser.
	 */
	private static DirectoryEntry createRootObject()
	{
		Container container = new Container();
		container.setId(ROOT_ID); 
		container.setParentID("-1");
		container.setTitle("DMS Root Directory");
		container.setCreator(serverName);
		container.setRestricted(true);
		container.setSearchable(true);
		container.setWriteStatus(WriteStatus.NOT_WRITABLE);
		container.setChildCount(0);
		DirectoryEntry rootEntry = new DirectoryEntry(ROOT_ID, container);
		objectMap.put(ROOT_ID, rootEntry);
		return rootEntry;
	}
	
	private static DirectoryEntry getRootObject()
	{
		return rootObject;
	}
	
	/**
	 * Returns the entry for id, or null when no entry has that id.
	 */
	public static DirectoryEntry getObject(String id)
	{
	    if (objectMap.containsKey(id))
	    	return objectMap.get(id);
	    else
	    	return null;
	}	

	private static boolean hasObject(String id)
	{
	    return (objectMap.containsKey(id));
	}
	
	/**
	 * Adds or replaces the entry under id. It doesn't link the entry into any container or change
	 * a child count.
	 */
	public static void putObject(String id,DirectoryEntry entry)
	{
		objectMap.put(id,entry);
	}
	
	/**
	 * Answers a ContentDirectory Browse. An item is returned alone. A container is returned alone
	 * for METADATA; otherwise its child containers and items are paged. Any exception inside
	 * becomes CANNOT_PROCESS with the exception text.
	 */
	@Override
	public BrowseResult browse(String objectID, BrowseFlag browseFlag,
            String filter, long firstResult, long maxResults,
            SortCriterion[] orderby) throws ContentDirectoryException
	{
		try 
		{
			DIDLContent didl = new DIDLContent();

			if (Global.mDebugLevel >= 2) Log.v(Global.LOGTAG, "[DMS]Browsing id: " + objectID);
			
			// Null, empty and "*" ids all mean the root.
			if (objectID == null || objectID.length() == 0 || objectID.equals("*"))
				objectID = ROOT_ID;	
			
			DirectoryEntry parent = null;
			if (objectMap.containsKey(objectID))
			    parent = objectMap.get(objectID);
			// Unknown ids give an empty DIDL string and counts of 0 rather than an error.
			if (parent == null)
				return new BrowseResult("", 0L, 0L);
			
            BrowseResult result;
            // Browsing an item returns that item itself with count and total 1, whatever the
            // browse flag.
            if (parent.isItem())
            {
            	didl.addItem(parent.getItem());
            	if (Global.mDebugLevel >= 2) Log.v(Global.LOGTAG, "[DMS]Browsing return item: " + parent.getItem().getTitle());
            	result = new BrowseResult(new DIDLParser().generate(didl), 1, 1);
            }
            else
            {
            	if (browseFlag == BrowseFlag.METADATA)
            	{
            		didl.addContainer(parent.getContainer());
            		if (Global.mDebugLevel >= 2) Log.v(Global.LOGTAG, "[DMS]Browsing return metadata: " + parent.getContainer().getTitle());
            		result = new BrowseResult(new DIDLParser().generate(didl), 1, 1);
            	}
            	else
            	{
                    // count runs over containers then items, so containers always page first. E.g.
                    // 2 containers, 5 items, firstResult=2, maxResults=3: items one to three are
                    // returned (count 3, 4, 5). A maxResults of 0 (UPnP's "all") or below means no
                    // limit.
                    int count = 0;
                    int added = 0;
                    for (Container container : parent.getContainer().getContainers())
                    {
                        count++;
                        // firstResult is a zero-based index, count is one-based
                        if (count > firstResult && (maxResults <= 0 || added < maxResults))
                        {
                            added++;
                            didl.addContainer(container);
                    		if (Global.mDebugLevel >= 2) Log.v(Global.LOGTAG, "[DMS]Browsing add child container: " + container.getTitle() + " at " + count);
                        }
                    }
                    for (Item item : parent.getContainer().getItems())
                    {
                        count++;
                        if (count > firstResult && (maxResults <= 0 || added < maxResults))
                        {
                            added++;
                            didl.addItem(item);
                    		if (Global.mDebugLevel >= 2) Log.v(Global.LOGTAG, "[DMS]Browsing add child item: " + item.getTitle() + " at " + count);
                        }
                    }
                    // The count is the number added on this page; the total is the container's
                    // stored child count, not the list sizes. E.g. the root after setupContainers
                    // holds 3 containers with count 3, so firstResult 1, maxResults 1 returns only
                    // Audios, with count 1 and total 3.
                    result = new BrowseResult(new DIDLParser().generate(didl), added, parent.getContainer().getChildCount());
            	}
            }
            if (Global.mDebugLevel >= 2) Log.v(Global.LOGTAG, "[DMS]Browsing DIDL = " + result.getCountLong() + "," + result.getTotalMatchesLong() + "\n" + result.getResult());
            return result;
        } 
		catch (Exception ex) 
		{
            throw new ContentDirectoryException(
                    ContentDirectoryErrorCode.CANNOT_PROCESS,
                    ex.toString()
            );
        }
    }

	/**
	 * Delegates searching to the library's base class unchanged.
	 */
	@Override
    public BrowseResult search(String containerId,
                               String searchCriteria, String filter,
                               long firstResult, long maxResults,
                               SortCriterion[] orderBy) throws ContentDirectoryException
	{
        return super.search(containerId,searchCriteria,filter,firstResult,maxResults,orderBy);
    }	
	
    /**
     * Builds the same device and HTTP server as start2 after storing context. Unlike start2, it
     * doesn't check localDevice first, so each call replaces the device.
     */
    private static void initUpnpDevice(Context context)
    {
		DlnaMediaServer.context = context;
    	{
	    	try 
	        {
	            // A MediaServer device type at version deviceVersion. The friendly name joins
	            // modelName with the phone model, as in "DMS (model)".
	            final UDADeviceType type = new UDADeviceType("MediaServer",deviceVersion);
	            final DeviceDetails  details = new DeviceDetails(
	            			modelName + " (" + Build.MODEL + ")",
	                        new ManufacturerDetails(Build.MANUFACTURER),
	                        new ModelDetails(Build.MODEL, modelName, "v" + deviceVersion)
	            		);
		    	try
		        {
			        StringBuilder sb = new StringBuilder();
			        sb.append(Global.getHwAddress2(DlnaMediaServer.context,"",""));
			        sb.append(Build.MANUFACTURER + ":" + Build.MODEL);
			        byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes());
			        // High 64 bits are the low 64 bits of the negated digest; low bits are the
			        // string's int hash, sign-extended. If this throws, udn keeps its earlier
			        // value.
			        udn = new UDN(new UUID(new BigInteger(-1, md5).longValue(), sb.toString().hashCode()));
		        }
		        catch (Exception ex)
		        {
		        }

		        // The annotations on this class describe the service, and the manager creates
		        // DlnaMediaServer instances to run its actions. Because the state is static, those
		        // instances share one tree.
		        final LocalService service = new AnnotationLocalServiceBinder().read(DlnaMediaServer.class);
		        service.setManager(new DefaultServiceManager(service, DlnaMediaServer.class));    	    
		        
	            // createIcon gives null when no icon data has been set.
	            localDevice = new LocalDevice(new DeviceIdentity(udn),type,details,createIcon(),new LocalService[]{service});
		    	if (Global.mDebugLevel >= 2) Log.v(Global.LOGTAG, "[DMS]NAME: " + details.getFriendlyName() + "," + details.getManufacturerDetails().getManufacturer());
	        }
	        catch (ValidationException ve)
	        {
	        	Log.w(Global.LOGTAG, "[DMS]no device: " + ve);
	        }
	        catch (Exception ve)
	        {
	        	Log.w(Global.LOGTAG, "[DMS]no device: " + ve);
	        }
	        
			// The server is made only once. Its port replaces httpPort, so getServerAddress
			// reports the bound one. A failure is logged and leaves httpServer null, so the next
			// call tries again.
			if (httpServer == null)
	        {
	        	try
	        	{
	        		httpServer = new HttpMediaServer(httpPort);
	        		httpPort = httpServer.getPort();
			    	if (Global.mDebugLevel >= 2) Log.v(Global.LOGTAG, "[DMS]HTTP Server: " + hostAddress + ":" + httpPort);
	        	}
	        	catch (Exception ex)
	        	{
	        		Log.w(Global.LOGTAG, "[DMS]no HTTP server on " + httpPort + ": " + ex);
	        	}
	        }
    	}
    }
    
    /**
     * Null before a device is built, after a build failed, or after stop.
     */
    public static LocalDevice getLocalDevice()
    {
    	return localDevice;
    }
    
    private static void setHostAddress(String hostAddr)
    {
    	if (hostAddr != null && hostAddr.length() > 0)
    		hostAddress = hostAddr;
    }

    /**
     * Joins the host with the current httpPort; before the server starts, that is the requested
     * port.
     */
    public static String getServerAddress()
    {
    	return hostAddress + ":" + httpPort;
    }
    
    /**
     * Needs context set. It decodes the resource, re-encodes it as PNG at quality 100 and takes
     * the bitmap's size. Any failure, such as a null context or a resource that doesn't decode, is
     * swallowed and keeps the previous icon data, although iconResId has already changed.
     */
    private static void loadIconResource(int resId)
    {
    	iconResId = resId;
    	try
    	{
        	Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), iconResId);
            ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            iconData = stream.toByteArray();
            iconWidth = bmp.getWidth();
            iconHeight = bmp.getHeight();
    	}
    	catch (Exception ex)
    	{
    	}
    }
    
    private static void setModelName(String name)
    {
    	if (name != null && name.length() > 0)
    		modelName = name;
    }
    
    /**
     * Ignores a null array or a non-positive size, keeping the earlier icon.
     */
    private static void setIcon(byte[] iconArray,int w,int h) 
    { 
    	if (iconArray != null && w > 0 && h > 0)
    	{
    		iconData = iconArray;
        	iconWidth = w;
        	iconHeight = h;
    	}
    } 
    
    /**
     * Gives null when no icon data is set. Otherwise it gives a 32-bit PNG icon named ms.png with
     * the stored size.
     */
    private static Icon createIcon()
    {
    	try
    	{
        	if (iconData == null)
        		return null; 
            return(new Icon("image/png", iconWidth, iconHeight, 32, "ms.png", iconData));
        }
    	catch (Exception ex)
    	{
    	}
        return null;
    }
	
	/**
	 * Records the context and the local IP, and builds the device and HTTP server when no device
	 * exists. It then binds the Android UPnP service if none is held. Failures in these steps are
	 * logged or swallowed.
	 */
	public static void start2(Context ctx)
	{
		DlnaMediaServer.context = ctx;
		setHostAddress(Global.getLocalIpAddr(""));
		
	    // A device kept from an earlier call is reused; the host address above is still refreshed
	    // on each call.
	    if(localDevice == null)
	    {
	        DlnaMediaServer.context = ctx;

	        try 
	        {
	            final UDADeviceType type = new UDADeviceType("MediaServer",deviceVersion);
	            final DeviceDetails  details = new DeviceDetails(
	            			modelName + " (" + Build.MODEL + ")",
	                        new ManufacturerDetails(Build.MANUFACTURER),
	                        new ModelDetails(Build.MODEL, modelName, "v" + deviceVersion)
	            		);

		    	try
		        {
			        StringBuilder sb = new StringBuilder();
			        sb.append(Global.getHwAddress2(DlnaMediaServer.context,"",""));
			        sb.append(Build.MANUFACTURER + ":" + Build.MODEL);
			        byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes());
			        udn = new UDN(new UUID(new BigInteger(-1, md5).longValue(), sb.toString().hashCode()));
		        }
		        catch (Exception ex)
		        {
		        }

		        final LocalService service = new AnnotationLocalServiceBinder().read(DlnaMediaServer.class);
		        service.setManager(new DefaultServiceManager(service, DlnaMediaServer.class));    	    
		        
	            localDevice = new LocalDevice(
	            					new DeviceIdentity(udn),
	            					type,
	            					details,
				                    createIcon(),
	            					new LocalService[]{service}
	            		);
		    	if (Global.mDebugLevel >= 2) Log.v(Global.LOGTAG, "[DMS]NAME: " + details.getFriendlyName() + "," + details.getManufacturerDetails().getManufacturer());
	        }
	        catch (ValidationException ve)
	        {
	        	Log.w(Global.LOGTAG, "[DMS]no device: " + ve);
	        }
	        catch (Exception ve)
	        {
	        	Log.w(Global.LOGTAG, "[DMS]no device: " + ve);
	        }
	        	        
	        if (httpServer == null)
	        {
	        	try
	        	{
	        		httpServer = new HttpMediaServer(httpPort);
	        		httpPort = httpServer.getPort();
			    	if (Global.mDebugLevel >= 2) Log.v(Global.LOGTAG, "[DMS]HTTP Server: " + hostAddress + ":" + httpPort);
	        	}
	        	catch (Exception ex)
	        	{
	        		Log.w(Global.LOGTAG, "[DMS]no HTTP server on " + httpPort + ": " + ex);
	        	}
	        }
	    }
	    
        // Binds by explicit action within this app's package, and BIND_AUTO_CREATE starts the
        // service if needed. The service object arrives later through upnpConnection's callback.
        if(upnpService == null)
        {
        	try
        	{
	        	Intent intent = new Intent();
	    		intent.setAction("org.fourthline.cling.android.AndroidUpnpServiceImpl");
	    		intent.setPackage(DlnaMediaServer.context.getPackageName());
	    		DlnaMediaServer.context.bindService(intent,upnpConnection,Context.BIND_AUTO_CREATE);	
				Log.w(Global.LOGTAG, "UPnP Service2 is initialized");	     
	        }
	    	catch (Exception ex)
	    	{
	    	}
        }	    
	}
	
	/**
	 * Does nothing unless a context is set. It empties the tree, then removes the device and
	 * unbinds, then drops the device and context references; httpServer is kept.
	 */
	public static void stop() 
    {
		if(context != null)
		{
			// Clearing initState lets setupContainers run again. The 200 ms pause comes before the
			// tree is emptied.
			if (initState != 0)
			{
				initState = 0;
				Global.do_sleep(200);
			}
			// Emptying the root's list and the three containers' items, and zeroing their counts,
			// returns the tree to the state setupContainers builds from, so a new setup doesn't
			// add duplicates.
			rootObject.getContainer().getContainers().clear();
			rootObject.getContainer().setChildCount(0);
	        // This also drops the root entry, which setupContainers puts back.
	        objectMap.clear();  
	        for (Container container : new Container[] {videosContainer, audiosContainer, imagesContainer})
	        {
	        	container.getItems().clear();
	        	container.setChildCount(0);
	        }
			
	        if (upnpService != null) 
	        {
	            try 
	            {
	                // The device is removed before the registry shuts down. Failures are swallowed,
	                // and upnpService is cleared either way.
	                upnpService.getRegistry().removeDevice(localDevice);
	                upnpService.getRegistry().shutdown();
	    			Log.w(Global.LOGTAG, "UPnP Service2 is destroyed");
	            } 
	            catch (Exception ex) 
	            {
	            }
	            upnpService = null;
	        }
	        // The binding goes too, also when its connection never arrived or the removal failed.
	        try
	        {
	        	context.unbindService(upnpConnection);
	        }
	        catch (Exception ex)
	        {
	        }
		
        	// Cleared so the next start2 builds a new device.
        	localDevice = null;
	    	context = null;
		}
    }
		
	private static void prepare()
	{	        
	}
	
	/** Asks the media store to scan the external storage again; the next scan serves what it finds. */
	static void rescanMedia()
	{
		// Without a context, whether before start2 or after stop, nothing is scanned.
		if (context != null)
			android.media.MediaScannerConnection.scanFile(context, new String[] {Environment.getExternalStorageDirectory().getPath()}, null, null);
	}
	
	/** The containers are filled: the counts are logged for the log reader. */
	static void onScanComplete()
	{
		Log.i(Global.LOGTAG, "[DMS]scan done: " + videosContainer.getChildCount() + " videos, "
				+ audiosContainer.getChildCount() + " audios, " + imagesContainer.getChildCount() + " images");
	}
	
	/**
	 * Runs once per start and stop cycle, because of initState. It re-registers the root, creates
	 * the thumbnail folders and links the three containers, raising the root's child count from 0
	 * to 3. It then starts a MediaScanner, passing force through.
	 */
	public static void setupContainers(boolean force)
	{
		if (initState != 0)
			return;
		initState = 1;
		// stop clears objectMap, so the root must be registered again before a browse can find it.
		objectMap.put(ROOT_ID, rootObject);
			
		// Each folder is created and passed to Global.do_chmod only when it doesn't exist yet.
		thumbsPath = Global.SYSPATH + "/.DLNA_DMS_THUMBS";
        File thumbsDir = new File(thumbsPath);
        if (!thumbsDir.exists()) 
        {
        	thumbsDir.mkdir();
        	Global.do_chmod(thumbsPath);
        }	
        thumbsDir = new File(thumbsPath + "/video");
        if (!thumbsDir.exists()) 
        {
        	thumbsDir.mkdir();
        	Global.do_chmod(thumbsPath + "/video");
        }
        thumbsDir = new File(thumbsPath + "/audio");
        if (!thumbsDir.exists()) 
        {
        	thumbsDir.mkdir();
        	Global.do_chmod(thumbsPath + "/audio");
        }	
        thumbsDir = new File(thumbsPath + "/image");
        if (!thumbsDir.exists()) 
        {
        	thumbsDir.mkdir();
        	Global.do_chmod(thumbsPath + "/image");
        }	
        		
        // Each container is marked read-only, added to the root with the root's count raised by
        // one, and registered by its id. This order sets the browse order: Videos, Audios, Images.
        videosContainer.setRestricted(true);
        videosContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
		rootObject.getContainer().addContainer(videosContainer);
		rootObject.getContainer().setChildCount(rootObject.getContainer().getChildCount() + 1);	
		DirectoryEntry videoEntry = new DirectoryEntry(VIDEO_ID,videosContainer);
		objectMap.put(VIDEO_ID,videoEntry);
        
        audiosContainer.setRestricted(true);
        audiosContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
		rootObject.getContainer().addContainer(audiosContainer);
		rootObject.getContainer().setChildCount(rootObject.getContainer().getChildCount() + 1);	
		DirectoryEntry audioEntry = new DirectoryEntry(AUDIO_ID,audiosContainer);
		objectMap.put(AUDIO_ID,audioEntry);
        
        imagesContainer.setRestricted(true);
        imagesContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
		rootObject.getContainer().addContainer(imagesContainer);
		rootObject.getContainer().setChildCount(rootObject.getContainer().getChildCount() + 1);		
		DirectoryEntry imageEntry = new DirectoryEntry(IMAGE_ID,imagesContainer);
		objectMap.put(IMAGE_ID,imageEntry);
        
		// The containers are linked and registered before the scanner is started.
		MediaScanner scanner = new MediaScanner(force);
        scanner.start();
	}
}
