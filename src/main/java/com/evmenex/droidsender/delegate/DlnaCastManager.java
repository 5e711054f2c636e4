/*
 * Drives casting from the phone to network renderers and browsing of media servers, keeping the
 * chosen renderer, the browsed server, the current item and the session counters in static fields
 * shared by every caller. After init builds the UPnP controller stack and the local HTTP media
 * server, selectTargetDevice picks a renderer and sets up its path: the controller library for
 * discovertype 1, a queue of hand-built SOAP envelopes for discovertype 2, or RemotePlayerBridge
 * for type 7 targets. Playback calls such as play, pause, seek and setVolume then route by those
 * same fields. buildMediaSource turns a DirentObj into a URI, sharing local files through the
 * media server first. Browsing runs through navigateInto and navigateUp, which update the device's
 * cwd strings and start DirListTask threads tagged with Global.listSessionIdDms, while reset
 * raises every session counter and waits for the handler to be cleared.
 */
package com.evmenex.droidsender.delegate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.util.Log;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.upnp.dmc.DLNA_ContentObj;
import org.upnp.dmc.DLNA_DeviceData;
import org.upnp.dmc.DLNA_PositionInfo;
import org.upnp.dmc.DLNA_TransportInfo;
import org.upnp.dmc.UpnpController;

import com.evmenex.droidsender.delegate.Global.DeviceObj;
import com.evmenex.droidsender.delegate.Global.DirentObj;
import com.evmenex.droidsender.remote.control.RemotePlayer;
import com.evmenex.droidsender.remote.session.RemotePlayerBridge;

public final class DlnaCastManager {		
	/**
	 * Receives numbered status messages; init also reads a non-null value here as already
	 * initialized, and reset waits for it to become null.
	 */
	public static Handler						uiHandler			= null;		
	public static Context 				appContext			= null;
	
	/**
	 * Guards the sends to uiHandler in this class, and the handler swap in init.
	 */
	public static final Object					uiLock				= new Object();
	/**
	 * Guards creation and teardown of the shared mediaServer.
	 */
	private static final Object			managerLock			= new Object();
	
	/**
	 * A type 3 renderer whose URN starts with this prefix passes isSupportedDevice; its length is
	 * also how much of a URN isKnownKey looks up.
	 */
	public static String 				keyPrefix 			= "898f9738-d930-4db4-a3cf";
	/**
	 * Key prefixes registered for modelName; while null or empty, isKnownKey accepts any URN.
	 */
	private static HashMap<String,String> modelKeys 		= null;	
	
	/**
	 * Most operations below return at once while this is null.
	 */
	public UpnpController				upnpController		= null;	
	public static DlnaControllerListener			eventHandler		= null;
	
	/**
	 * One media server shared by all callers, created lazily on mediaServerPort.
	 */
	private static HttpMediaServer 		mediaServer 		= null;
	private static int					mediaServerPort 	= 56789;
			
	/**
	 * browseDevice is the media server being browsed, targetDevice the renderer that receives
	 * playback commands.
	 */
	public static DeviceObj				browseDevice		= null;
	public static DeviceObj 			targetDevice 		= null;
	
	/**
	 * Set by playItem; the type 7 paths read its fmt to decide whether a command applies.
	 */
	public static DirentObj 			currentItem 		= null;	
	
	/**
	 * Counters raised by reset, and playSessionId also by playItem, so work tagged with an older
	 * number can be told apart from current work.
	 */
	public static int 					browseSessionId 	= 0;
	public static int 					playSessionId 		= 0;									
		
	/**
	 * First port of the ten-port window that findMirrorPort probes.
	 */
	public static int 					mirrorPortBase 		= 49153;
	
	/**
	 * Used as a stack of directory snapshots: queueBrowse pushes at the front and
	 * pollBrowseRequest removes from the front, so the newest comes back first.
	 */
	private LinkedList<DirentRequest>	browseQueue 		= new LinkedList<DirentRequest>();
	
	public List<String> 				pendingUrls 		= new ArrayList<String>();		
	
	/**
	 * Text commands from queueInputEvent, added under commandLock; eventThreadRunning at 0 means
	 * the next queueInputEvent starts a UdpSender, and reset and selectTargetDevice put it back to
	 * 0.
	 */
	static LinkedList<String>			commandQueue		= new LinkedList<String>();
	static final Object 				commandLock			= new Object();
	static int 							eventThreadRunning	= 0;
	
	/**
	 * PendingAction entries for discovertype 2 renderers, guarded by soapLock; generation is
	 * raised by reset and selectTargetDevice when they abandon the queue.
	 */
	static LinkedList<PendingAction> 	soapQueue 			= new LinkedList<PendingAction>();
	static final Object 				soapLock 			= new Object();			
	static int 							generation 			= 0;	
	
	/**
	 * Raised by each seek that passes its early checks.
	 */
	public static int 					seekCount			= 0;
	
	/**
	 * Read by the static block and by isSupportedDevice; while empty, isSupportedDevice accepts
	 * only URNs starting with keyPrefix.
	 */
	public static String				modelName			= "";					
	
	static {
		// Builds modelKeys when modelName is non-empty at class load, registering one key prefix
		// chosen by it: most names match exactly ignoring case, the last two by prefix. A name
		// with no match leaves an empty map, which isKnownKey treats as accepting all.
		if(modelKeys == null && modelName != null && modelName.length() > 0){
			modelKeys = new HashMap<String,String>();
			if(modelName.compareToIgnoreCase("InnSpire")==0)
				modelKeys.put("3184cd14-6b24-db6a-2ed5", modelName);
			else if(modelName.compareToIgnoreCase("UNISMAISON")==0)
				modelKeys.put("040d92b0-2e03-d82e-161e", modelName);
			else if(modelName.compareToIgnoreCase("XuLian")==0)
				modelKeys.put("2facb39f-36c3-dcba-c155", modelName);
			else if(modelName.compareToIgnoreCase("HELLOCAM")==0)
				modelKeys.put("458ed16f-4380-3553-67b5", modelName);
			else if(modelName.compareToIgnoreCase("BenQ_SuZhou")==0)
				modelKeys.put("039fc062-85ee-3ae9-523c", modelName);
			else if(modelName.compareToIgnoreCase("XGIMI")==0)
				modelKeys.put("e59fe16a-18c4-9664-6ac6", modelName);
			else if(modelName.compareToIgnoreCase("ZTE_OFFICE")==0)
				modelKeys.put(keyPrefix, modelName);
			else if(modelName.compareToIgnoreCase("FlySky")==0)
				modelKeys.put("6ea36253-827f-2c4860f2e", modelName);
			else if(modelName.compareToIgnoreCase("JingGong")==0)
				modelKeys.put("a5504f9b-4358-8752-5b6d", modelName);
			else if(modelName.startsWith("FangHuaTech"))
				modelKeys.put("14b720ce-ee12-b9fb-b9f3", modelName);
			else if(modelName.startsWith("SENKEN_USBoNDB"))
				modelKeys.put("6b33b0ab-df03-2d56-d588", modelName);
		}
	}
	
	public final void init(Context context,Handler handler){
		synchronized(uiLock){
			// A second call with a handler already set only swaps handler and context and returns,
			// without rebuilding anything.
			if(uiHandler!=null){
				uiHandler  = handler;
				appContext = context;
				Log.i(Global.LOGTAG,"UPnP already Initialized\n");
				return;
			}
			uiHandler  = handler;
			appContext = context;
			try{							
				// 24582 is posted before the stack starts and 24583 after
				// initUpnpProtocolControllerStack returns; 24584 at the end is posted only when no
				// controller exists.
				if(uiHandler!=null)
					uiHandler.sendEmptyMessage(24582);
				Log.i(Global.LOGTAG,"UPnP Init...\n");
				// Failures while building the controller are swallowed here, so the media server
				// and RemotePlayerBridge.browse still run.
				try { 
					if (upnpController == null)
						upnpController = new UpnpController();
					if (eventHandler == null)
						eventHandler = new DlnaControllerListener(this);
					if (upnpController != null){
						upnpController.initUpnpProtocolControllerStack(appContext, eventHandler, "AirPinSender", "",false);	
						if(uiHandler!=null)
							uiHandler.sendEmptyMessage(24583);
					}
				} catch (java.lang.Exception e1) {	
				}catch (java.lang.Throwable e1) {	
				}
				DlnaCastManager.ensureMediaServer();								
				RemotePlayerBridge.browse();
				// jniLoaded is set only when nothing above threw out of the outer try.
				Global.jniLoaded = true;										
				Log.i(Global.LOGTAG,"UPnP Init done\n");
			} catch (UnsatisfiedLinkError e) {	
			}catch (java.lang.Exception e){	
			}catch (java.lang.Throwable e) {	
			}
			if(upnpController==null && uiHandler!=null)
				uiHandler.sendEmptyMessage(24584);
		}
	}									
				
	public final void reset(){
		synchronized(uiLock){
			// Clearing both devices and raising generation and the session counters makes any work
			// tagged with the old values differ from the current ones.
			browseDevice 		= null;
			targetDevice 		= null;
			// With this at 0, the next queueInputEvent starts a fresh sender.
			eventThreadRunning	= 0;
			generation++;			
			browseSessionId ++;
			playSessionId 	++;						
			UpnpStopper thread = new UpnpStopper(this);
			thread.start();
		}		
		// Blocks the caller, polling every 100 ms after uiLock is released, until uiHandler
		// becomes null as closeAllServices makes it; if nothing clears it, reset does not return.
		while(uiHandler!=null){
			Global.do_sleep(100);	
		}			
		return;		
	}		
	
	/**
	 * Removes and returns the newest snapshot, or null when the queue is empty (removeFirst throws
	 * NoSuchElementException then) or on any other error.
	 */
	private DirentRequest pollBrowseRequest(){
		DirentRequest proc = null;		
		try{		
			proc = browseQueue.removeFirst();		
		}
		catch(NoSuchElementException exc){
			proc = null;		
		}
		catch(java.lang.Exception exc){
			proc = null;		
		}
		catch(java.lang.Throwable exc){
			proc = null;		
		}
		return proc;		
	}
	
	/** Drops the screen's handler and context, so that reset ends and no event reaches them. */
	static void closeAllServices() {
		uiHandler  = null;
		appContext = null;
		eventHandler = null;
	}
	
	public static void stopMediaServer() {
		// Stops and forgets the shared server, so the next ensureMediaServer starts a new one.
		synchronized(managerLock){
			if(mediaServer != null){
				mediaServer.stop();
				mediaServer = null;
			}		
		}
	}
	
	public static HttpMediaServer ensureMediaServer() {
		// Creates the server on first use; a constructor failure is swallowed and null is
		// returned, which buildMediaSource checks.
		synchronized(managerLock){
			try {
				if (mediaServer == null)
					mediaServer = new HttpMediaServer(mediaServerPort);
			} catch (Exception e) {
			}
		}
		return mediaServer;
	}
	
	// Probes up to ten ports from the base for the renderer's mirror port file.
	public static int findMirrorPort(DeviceObj mdev){
		String localip=mdev.localip;
		int mirrort=mirrorPortBase;
		if(mdev.discovertype == 1){
			try {
				if(((DLNA_DeviceData)mdev.instance).iconurl!=null){					
					String hostaddr = ((DLNA_DeviceData)mdev.instance).iconurl[0].substring(0, ((DLNA_DeviceData)mdev.instance).iconurl[0].lastIndexOf('/'));
					if(hostaddr!=null && hostaddr.indexOf("://")>0){
						hostaddr=hostaddr.substring(hostaddr.indexOf("://")+3);
						if(hostaddr!=null && hostaddr.indexOf(":")>0){
							String tmpport = hostaddr.substring(hostaddr.indexOf(":")+1);
							if(tmpport!=null && tmpport.length()>0 && tmpport.indexOf("/")>0)
								mirrort = Integer.parseInt(tmpport.substring(0,tmpport.indexOf("/")));
						}
					}					
				}
			} catch (java.lang.Exception e1) {	
			}catch (java.lang.Throwable e1) {	
			}
		}
		// A start port outside base to base+9 skips the loop, so the base comes back without any
		// probe: an icon port of 8080 returns 49153.
		for(;mirrort>=mirrorPortBase && mirrort<mirrorPortBase+10;mirrort++){		
			try{		
				Socket s = new Socket();		
				// Each closed port can take up to the 7 s connect timeout, so ten misses cost up
				// to about 70 s.
				// The socket is closed whether or not the port answers.
				try {
					s.connect(new InetSocketAddress(localip, mirrort),7000);
				} finally {
					s.close();
				}
				// The port file is fetched only after the TCP connect succeeds; its text is parsed
				// as the renderer's mirror server port, and an empty file or a parse failure moves
				// on to the next port.
				String uri="http://"+localip+":"+mirrort+"/upnp/dmr-mirrport.txt";
				String ofname = Global.SYSPATH+"/mirrport.txt";
				Global.DeleteFile(ofname);		
				Global.doHttpRequest(null, "GET", "", uri, "", null, null, "", 0, 0L, 0, ofname);
				String rets = Global.ReadFileString(ofname, "GBK");
				Global.DeleteFile(ofname);
				if(rets!=null && rets.length()>0){
					mdev.mirrorServPort = Integer.parseInt(rets);	
					Log.i(Global.LOGTAG,"DLNA Query DMR: MRPT is " + mdev.mirrorServPort);		
					return mirrort;
				}
			}		
			catch(java.lang.Exception exc){		
			}					
			catch(java.lang.Throwable exc){		
			}					
		}		
		// Falls back to the base when no port in the window answered with a usable file.
		return mirrorPortBase;
	}
	
	/**
	 * Maps a DirentObj to a playable URI, size and MIME type. Type 2 is a file in the local cwd,
	 * type 1 a DLNA content object, types 3 and 5 use pathname, and type 4 the mirror server URI.
	 * Returns null for a null source, an empty URI, or a file to share with no media server.
	 */
	public static NamedEntry buildMediaSource(DirentObj source,boolean local){
		NamedEntry           nspair 	= null;		
		String 				 uri 		= "";
		String 				 spTypeStr 	= "";
		long				 fileSize	= 0;
		// localip is the renderer address later handed to Global.getLocalIpAddr when the shared
		// URL is built; an empty string is used while no target is set.
		String localip = targetDevice==null?"":targetDevice.localip;		
		isSupportedDevice(targetDevice);	
		
		if (source == null)
			return null;			
										
		// fileSize starts from the item and is replaced only when a compressed image copy is
		// served.
		fileSize=source.filesize;
		// A type not listed here, or type 1 with a null instance, leaves uri empty, and null is
		// returned.
		if (source.type == 2) {
			uri                     	= CifsManager.currentDevice.cwd + source.filename;
		} else if (source.type == 1 && source.instance != null) {
			uri 						= pickReachableUri(source.instance);
		} else if (source.type == 3) {
			uri 						= source.pathname;
		} else if (source.type == 4) {
			uri 						= Global.mirrorServerUri;
		} else if (source.type == 5) {
			uri 						= source.pathname;						
		}
		if (uri != null&&uri.length()>0) {
			// The fmt bit selects a default MIME type: 8 video (flv for type 4), 4 audio, 2 image,
			// 16 rich text. Other values leave it empty.
			if(source.fmt ==8){
				if(source.type!=4)
					spTypeStr="video/mp4";
				else
					spTypeStr="video/flv";
			}
			else if(source.fmt==4)
				spTypeStr="audio/mpeg";
			else if(source.fmt==2)
				spTypeStr="image/jpeg";
			else if(source.fmt==16)
				spTypeStr="text/richtext";										
			boolean compressed=false;
			// Images sent to a renderer pass through Global.PrecompressImage with a 1920 by 1080
			// bound and the current rotation; the result counts as compressed only when it names
			// the compress file under SYSPATH, and then the size is read from that file.
			if (source.fmt == 2&& !local) {
				uri = Global.PrecompressImage(source, uri,
							1920, 1080,
							Global.imageRotation);
				if(uri.contains(Global.ImageCompressFile) 
						&& uri.contains(Global.SYSPATH)){
					compressed=true;
					try {
						fileSize=new File(uri).length();
					} catch (java.lang.Exception e) {				
					}catch (java.lang.Throwable e) {			
					}					
				}
			}	
			int ippos=uri.lastIndexOf('.');
			// For non-local output, a known extension in the media server's table overrides the
			// fmt-based type. An unknown extension keeps it. The served file decides, so this
			// follows the compression.
			if(!local && ippos>=0){												
				String ext = uri.substring(ippos+1);					
				String mime = HttpMediaServer.mimeTypes.get(ext.toLowerCase());
				if(mime!=null)
					spTypeStr=mime;
			}
			if(!local || source.type!=3){		
				if(((source.type != 1 && source.type != 4 && source.type != 5) ||
						(source.type == 1 && compressed==true)) &&
						uri.lastIndexOf('/')>0 && uri.lastIndexOf('/')<uri.length()){
					HttpMediaServer mediaServer = ensureMediaServer();
					// No media server could start: there is no URI to hand on.
					if (mediaServer == null)
						return null;
					mediaServer.shareFile(uri);				
					String filename = HttpMediaServer.encodeFileName(uri.substring(uri.lastIndexOf('/')+1));
					uri = "http://" + Global.getLocalIpAddr(localip) + ":"
							+ mediaServer.getPort() + "/" + filename;
				}
			}
			else{		
				uri = "file://"+uri;				
			}
			nspair = new NamedEntry(new Global(), uri, fileSize, spTypeStr);			
		}
		return nspair;
	}
	
	/**
	 * Posts one SOAP action to the device's own web server and reports the parsed outcome through
	 * the matching DlnaControllerListener callback. The name after '#' selects the callback. Example:
	 * "AVTransport:1#Play" gives actName "Play" and the SOAPAction header
	 * "urn:schemas-upnp-org:service:AVTransport:1#Play". No callback fires when the response file
	 * is empty. The value returned is the HTTP result, not ret.
	 */
	static long sendSoapAction(
			final DeviceObj device,final String controlUrl,
			final String serviceType,final String soapXml){
		// ret stays 500 when the reply has neither the expected response element nor a UPnPError;
		// with a UPnPError it is the number read after errorCode, and 0 on success.
		int ret = 500;
		String actName = serviceType.substring(serviceType.lastIndexOf('#')+1);
		// The response is staged in one fixed file under SYSPATH, removed before the request and
		// again after reading, so text left by an earlier call is not parsed.
		String filepath = Global.SYSPATH + "/.UpnpAction.xml";		
		String url = "http://" + device.localip + ":" + device.webServPort
				+ controlUrl;
		String ua = "UPnP/1.0 DLNADOC/1.50 Platinum/1.0.4.11";		
		String[] k = new String[] {"SOAPAction","Content-Type",};
		// The SOAPAction header is the quoted service URN with the action appended, and the body
		// is sent as UTF-8 XML.
		String[] v = new String[] {"\"urn:schemas-upnp-org:service:" + serviceType
									+ "\"","text/xml; charset=\"utf-8\""	};		
		Global.DeleteFile(filepath);								
		long httpRet = Global.doHttpRequest(null,"POST", null,url, ua, k, v, soapXml, 1, 0L, 0, filepath);
		String rets = Global.ReadFileString(filepath, "UTF-8");													
		Global.DeleteFile(filepath);
		if(rets!=null && rets.length()>0){			
			String retName = actName + "Response";						
			String bodyStr = null;
			if(rets.indexOf(retName)>=0){
				// bodyStr starts at the response element, so the tag lookups below skip the
				// envelope; it stays null on error, leaving the parsed fields at their zero or
				// empty defaults.
				bodyStr = rets.substring(rets.indexOf(retName));
				ret = 0;
			}
			else if(rets.indexOf("<UPnPError")>=0){
				ret = Global.GET_INT_VALUE(rets, "<errorCode>");
			}			
			// Action names are matched ignoring case; an action not listed below gets no callback.
			if(actName.toLowerCase().equals("setavtransporturi")){				
				eventHandler.OnSetAVTransportURIResult(ret, (DLNA_DeviceData)device.instance);
			}
			else if(actName.toLowerCase().equals("play")){				
				eventHandler.OnPlayResult(ret, (DLNA_DeviceData)device.instance);
			}
			else if(actName.toLowerCase().equals("pause")){				
				eventHandler.OnPauseResult(ret, (DLNA_DeviceData)device.instance);
			}
			else if(actName.toLowerCase().equals("stop")){				
				eventHandler.OnStopResult(ret, (DLNA_DeviceData)device.instance);
			}
			else if(actName.toLowerCase().equals("seek")){				
				eventHandler.OnSeekResult(ret, (DLNA_DeviceData)device.instance);
			}
			else if(actName.toLowerCase().equals("getpositioninfo")){
				int track=0;
				long duration=0;
				String trackMetaData="";
				String trackUri="";
				long relTime=0;
				long absTime=0;
				int relCount=0;
				int absCount=0;
				if(bodyStr!=null){
					track=Global.GET_INT_VALUE(bodyStr,"<Track>");
					String strVal=Global.GET_STRING_VALUE(bodyStr, "<TrackDuration>", "</TrackDuration>");
					if(strVal!=null&&strVal.length()>0)
						duration=Global.GetTimeLong(strVal);					
					trackMetaData=Global.GET_STRING_VALUE(bodyStr, "<TrackMetaData>", "</TrackMetaData>");
					trackUri=Global.GET_STRING_VALUE(bodyStr, "<TrackURI>", "</TrackURI>");
					strVal=Global.GET_STRING_VALUE(bodyStr, "<RelTime>", "</RelTime>");
					if(strVal!=null&&strVal.length()>0)
						relTime=Global.GetTimeLong(strVal);	
					strVal=Global.GET_STRING_VALUE(bodyStr, "<AbsTime>", "</AbsTime>");
					if(strVal!=null&&strVal.length()>0)
						absTime=Global.GetTimeLong(strVal);
					relCount=Global.GET_INT_VALUE(bodyStr,"<RelCount>");					
					absCount=Global.GET_INT_VALUE(bodyStr,"<AbsCount>");											
				}
				DLNA_PositionInfo info = 
						new DLNA_PositionInfo(
								track, duration, 
								trackMetaData, trackUri, 
								relTime, absTime, 
								relCount, absCount);
				eventHandler.OnGetPositionInfoResult(ret, (DLNA_DeviceData)device.instance, info);
			}
			else if(actName.toLowerCase().equals("gettransportinfo")){
				String tranState="";
				String tranStatus="";
				String tranSpeed="";
				if(bodyStr!=null){
					tranState=Global.GET_STRING_VALUE(bodyStr,"<CurrentTransportState>","</CurrentTransportState>");
					tranStatus=Global.GET_STRING_VALUE(bodyStr,"<CurrentTransportStatus>","</CurrentTransportStatus>");
					tranSpeed=Global.GET_STRING_VALUE(bodyStr,"<CurrentSpeed>","</CurrentSpeed>");
				}
				DLNA_TransportInfo info=
						new DLNA_TransportInfo(tranState, tranStatus, tranSpeed);
				eventHandler.OnGetTransportInfoResult(ret, (DLNA_DeviceData)device.instance, info);
			}
			else if(actName.toLowerCase().equals("getvolume")){
				int vol=0;
				if(bodyStr!=null){
					vol=Global.GET_INT_VALUE(bodyStr, "<CurrentVolume>");
				}
				// The channel reported is always Master, matching the request built in getVolume.
				eventHandler.OnGetVolumeResult(ret, (DLNA_DeviceData)device.instance,"Master", vol);
			}
			else if(actName.toLowerCase().equals("setvolume")){				
				eventHandler.OnSetVolumeResult(ret, (DLNA_DeviceData)device.instance);
			}
		}			
		return httpRet;
	}
	
	// Accepts any URN unless model keys are configured; then the URN prefix must be registered.
	static boolean isKnownKey(String URN){
		if(modelKeys == null || modelKeys.size()==0)
			return true;
		// Only the first keyPrefix.length() characters are looked up; a null URN or one shorter
		// than that is accepted.
		if(URN!=null && URN.length()>=keyPrefix.length()){
			String kn = URN.substring(0, keyPrefix.length());
			if(modelKeys.get(kn) == null)
				return false;				
			return true;
		}
		return true;
	}
	
	private static boolean isSupportedDevice(final DeviceObj device){
		try 
		{
			// Only type 3 renderers with a URN can pass; a failed cast of instance is swallowed
			// and reads as unsupported.
			if(device!=null && device.type == 3 && ((DLNA_DeviceData)device.instance).URN!=null){
				if(((DLNA_DeviceData)device.instance).URN.startsWith(keyPrefix))
					return true;			
				// With an empty modelName no other URN passes, even one that isKnownKey would
				// accept.
				return (modelName.length()>0&&isKnownKey(((DLNA_DeviceData)device.instance).URN));				
			}
		}
		catch(java.lang.Exception exc){				
		}
		catch(java.lang.Throwable exc){		
		}								
		return false;
	}
	
	public static int queueInputEvent(int event, int keyCode, int keyData,
								int moucem, int moucx, int mucy,
								String fileName, String fileInfo) {		
		if(targetDevice == null)
			return -1;
		if (targetDevice.type == 7)
			return -1;
		// The first event queued after start, reset or a new target starts a UdpSender.
		if (eventThreadRunning == 0) {
			eventThreadRunning++;
			UdpSender eventSender = new UdpSender();
			eventSender.start();
		}
		String cmddata = "";
		// Example: event 2 with keyCode 4 and keyData 1 queues 'PUT /keyEvent=4,1' plus CRLF and
		// returns its length, 19. Event 1 sends five mouse values and event 3 a control name with
		// optional info; any other event, or event 3 without fileName, queues nothing and returns
		// 0.
		if (event == 1) {
			cmddata = String.format(
					"PUT /miceEvent=%d,%d,%d,%d,%d\r\n",
					keyCode, keyData, moucem, moucx,
					mucy);
		} 
		else if (event == 2) {
			cmddata = String.format(
					"PUT /keyEvent=%d,%d\r\n", keyCode,
					keyData);
		} 
		else if (event == 3&&fileName!=null) {
			cmddata = String.format(
					"PUT /ctrlEvent=%s,%s\r\n", 
					fileName,(fileInfo!=null?fileInfo:""));
		} 
		if(cmddata!=null && cmddata.length()>0){
			// Lines are appended under commandLock, the same lock selectTargetDevice holds when it
			// clears the queue.
			synchronized(commandLock){
				commandQueue.addLast(cmddata);
			}
			return cmddata.length();
		}
		return 0;
	}
	
	public static String queryDevicePass(final Object objInstance) {
		String redirectUrl = "";
		try {
			if (((DLNA_DeviceData) objInstance).iconurl != null) {
				// The file sits beside the first icon URL: the icon's directory followed by
				// /dmr-qp.txt.
				String baseurl = ((DLNA_DeviceData) objInstance).iconurl[0]
						.substring(0, ((DLNA_DeviceData) objInstance).iconurl[0]
								.lastIndexOf('/'));
				String uri = baseurl + "/dmr-qp.txt";
				String filename = Global.SYSPATH + "/dmr-qp.txt";
				Global.DeleteFile(filename);
				Global.doHttpRequest(null, "GET", "", uri, "", null, null, "",
						0, 0L, 0, filename);
				redirectUrl = Global.ReadFileString(filename, "GBK");
				Global.DeleteFile(filename);
				// When text arrived, waits up to 7000 ms in 50 ms steps for Global.jni2Loaded, so
				// the caller gets the text only after that flag is set or the wait runs out.
				if (redirectUrl != null && redirectUrl.length() > 0) {
					int wcnt = 7000;
					while (!Global.jni2Loaded && wcnt > 0) {
						Global.do_sleep(50);
						wcnt -= 50;
					}
					Log.i(Global.LOGTAG, "DLNA Query DMR: PASS received");
				}
			}
		} catch (java.lang.Exception e1) {
		} catch (java.lang.Throwable e1) {
		}
		// Holds an empty string when there is no icon URL or a step threw before the read.
		return redirectUrl;
	}
	
	public static void notifyRenderDeviceUpdated(){
		// Does nothing once closeAllServices has cleared eventHandler.
		if(eventHandler!=null){
			eventHandler.OnUpdateRenderDevice();
		}
	}
	
	public final void playItem(final DirentObj item, final String name, final String extra){
		if(item == null) return;
		if(upnpController==null)
			return;
		if(targetDevice==null)
			return;
		++playSessionId;
		Global.play_State  = Global.STATE_PREPARE;
		Global.user_Playing = 0;
		// psid holds this request's number; a later playItem or reset raises playSessionId, so the
		// two differ once this request is superseded.
		final int psid = playSessionId;
		currentItem = item.clone2();		
		// SetUriThread does the URI work on its own thread; the caller only sleeps 100 ms before
		// returning.
		SetUriThread sus = new SetUriThread(this,psid,name,extra);
		sus.start();
		Global.do_sleep(100);
	}
	
	public void play(){
		if(upnpController==null) 
			return;
		if(targetDevice == null)
			return;
		if (targetDevice.type == 7) {			
			return;
		}
		// discovertype 1 goes through the controller library; discovertype 2 builds an AVTransport
		// Play envelope at speed 1 and queues it as a PendingAction; any other value sends
		// nothing.
		if(targetDevice.discovertype == 1)
		{
			upnpController.Play();
		}
		else if(targetDevice.discovertype == 2)
		{
			String controlUrl = "/upnp/control/rendertransport1";
			String serviceType = "AVTransport:1#Play";
			String soapXml = 
					String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"+
					"<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"+
					"<s:Body><u:Play xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><Speed>1</Speed>"+
					"</u:Play></s:Body></s:Envelope>");
			synchronized(soapLock){
				PendingAction action = new PendingAction(this,targetDevice,controlUrl,serviceType,soapXml,soapXml.length());
				soapQueue.addLast(action);
			}
		}
		Global.do_sleep(30);
	}
	
	public void resume(){
		if(upnpController==null) 
			return;
		if(targetDevice == null)
			return;
		// Acts only when play_State is STATE_PAUSED. Type 7 targets are resumed for video or audio
		// items only.
		if(Global.play_State==Global.STATE_PAUSED)
		{				
			if(targetDevice.type == 7)
			{
				try
				{
					// A null currentItem throws here and the exception is swallowed, so nothing is
					// resumed.
					if(RemotePlayerBridge.player != null && (currentItem.fmt==8 || currentItem.fmt==4))
					{
						RemotePlayerBridge.player.resume(RemotePlayerBridge.currentSession());
					}
				}catch(Exception exc)
				{}
				return;
			}
			if(upnpController==null) 
				return;
			if(targetDevice == null)
				return;
			if (targetDevice.type == 7) {			
				return;
			}
			if(targetDevice.discovertype == 1){				
				upnpController.Play();
			}
			else if(targetDevice.discovertype == 2){
				String controlUrl = "/upnp/control/rendertransport1";
				String serviceType = "AVTransport:1#Play";
				String soapXml = String.format(
						"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
								+ "<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
								+ "<s:Body><u:Play xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><Speed>1</Speed>"
								+ "</u:Play></s:Body></s:Envelope>");
				synchronized(soapLock){
					PendingAction action = new PendingAction(this,targetDevice,
							controlUrl,serviceType,soapXml,soapXml.length());
					soapQueue.addLast(action);
				}
			}
			Global.do_sleep(30);
		}
		Global.do_sleep(30);
	}
	
	public void pause(){
		if(upnpController==null) 
			return;
		if(targetDevice == null)
			return;
		// Pausing is only attempted when play_State is STATE_PLAYING.
		if(Global.play_State!=Global.STATE_PLAYING)
			return;			
		if (targetDevice.type == 7) 
		{		
			try 
			{
				// As in resume, a null currentItem throws and is swallowed, and only video or
				// audio items are paused.
				if(RemotePlayerBridge.player != null && (currentItem.fmt==8 || currentItem.fmt==4) ){
					RemotePlayerBridge.player.pause(RemotePlayerBridge.currentSession());					
				}
			}catch(Exception exc)
			{}
			return;
		}
		if(targetDevice.discovertype == 1)
		{
			upnpController.Pause();
		}			
		else if(targetDevice.discovertype == 2)
		{
			String controlUrl = "/upnp/control/rendertransport1";
			String serviceType = "AVTransport:1#Pause";
			String soapXml = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
							+"<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
							+"<s:Body><u:Pause xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID>"
							+"</u:Pause></s:Body></s:Envelope>");
			synchronized(soapLock){
				PendingAction action = new PendingAction(this,targetDevice,controlUrl,serviceType,soapXml,soapXml.length());
				soapQueue.addLast(action);
			}
		}		
		Global.do_sleep(30);
	}
	
	public void getVolume(){
		if(upnpController==null) 
			return;
		if(targetDevice == null)
			return;
		// No volume query or change while play_State is STATE_STOPPED. setVolume passes the value
		// through without range checks.
		if(Global.play_State==Global.STATE_STOPPED)
			return;
		if (targetDevice.type == 7) {
			return;
		}
		// For discovertype 2 the volume comes back later through the OnGetVolumeResult call in
		// sendSoapAction.
		if(targetDevice.discovertype == 1)
		{
			upnpController.GetVolume();
		}			
		else if(targetDevice.discovertype == 2)
		{
			String controlUrl = "/upnp/control/rendercontrol1";
			String serviceType = "RenderingControl:1#GetVolume";
			String soapXml = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
						+"<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+"<s:Body><u:GetVolume xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\"><InstanceID>0</InstanceID><Channel>Master</Channel>"
						+"</u:GetVolume></s:Body></s:Envelope>");
			synchronized(soapLock){
				PendingAction action = new PendingAction(this,targetDevice,controlUrl,serviceType,soapXml,soapXml.length());
				soapQueue.addLast(action);
			}
		}		
		Global.do_sleep(30);
	}
	
	public void setVolume(int volume){
		if(upnpController==null) 
			return;
		if(targetDevice == null)
			return;
		if(Global.play_State==Global.STATE_STOPPED)
			return;
		if (targetDevice.type == 7) {
			return;
		}
		if(targetDevice.discovertype == 1)
		{						
			upnpController.SetVolume(volume);
		}
		else if(targetDevice.discovertype == 2)
		{
			String controlUrl = "/upnp/control/rendercontrol1";
			String serviceType = "RenderingControl:1#SetVolume";
			// Example: volume 30 fills the envelope with DesiredVolume 30.
			String soapXml = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
							+"<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
							+"<s:Body><u:SetVolume xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\"><InstanceID>0</InstanceID><Channel>Master</Channel>"
							+"<DesiredVolume>%d</DesiredVolume></u:SetVolume></s:Body></s:Envelope>",volume);
			synchronized(soapLock){
				PendingAction action = new PendingAction(this,targetDevice,controlUrl,serviceType,soapXml,soapXml.length());
				soapQueue.addLast(action);
			}
		}		
		Global.do_sleep(30);
	}
	
	public void queryPosition(){
		if(upnpController==null) 
			return;
		if(targetDevice == null)
			return;
		// Position is only queried while play_State is STATE_PLAYING.
		if(Global.play_State!=Global.STATE_PLAYING)
			return;
		if (targetDevice.type == 7) {
			try 
			{
				if(RemotePlayerBridge.player != null && (currentItem.fmt==8 || currentItem.fmt==4) ){
					RemotePlayerBridge.player.queryPosition(RemotePlayerBridge.currentSession());					
				}
			}catch(Exception exc)
			{}
			return;
		}
		if(targetDevice.discovertype == 1)
		{
			upnpController.GetPositionInfo();
		}
		else if(targetDevice.discovertype == 2)
		{
			String controlUrl = "/upnp/control/rendertransport1";
			String serviceType = "AVTransport:1#GetPositionInfo";
			String soapXml = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
						+"<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+"<s:Body><u:GetPositionInfo xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID>"
						+"</u:GetPositionInfo></s:Body></s:Envelope>");
			synchronized(soapLock){
				PendingAction action = new PendingAction(this,targetDevice,controlUrl,serviceType,soapXml,soapXml.length());
				soapQueue.addLast(action);
			}
		}
		Global.do_sleep(30);
	}
	
	public void queryTransportInfo(){
		if(upnpController==null) 
			return;
		if(targetDevice == null)
			return;
		if (targetDevice.type == 7)
		{
			try 
			{
				// Unlike pause and seek, image items (fmt 2) are queried too; the session returned
				// by currentSession is not passed to queryState.
				if(RemotePlayerBridge.player != null && (currentItem.fmt==2 || currentItem.fmt==4 || currentItem.fmt==8 ))
				{
					RemotePlayer player = RemotePlayerBridge.player;
					RemotePlayerBridge.currentSession();
					player.queryState();
				}
			}catch(Exception exc)
			{}
			return;
		}
		if(targetDevice.discovertype == 1)
		{
			upnpController.GetTransportInfo();
		}
		else if(targetDevice.discovertype == 2)
		{
			String controlUrl = "/upnp/control/rendertransport1";
			String serviceType = "AVTransport:1#GetTransportInfo";
			String soapXml = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
						+"<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+"<s:Body><u:GetTransportInfo xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID>"
						+"</u:GetTransportInfo></s:Body></s:Envelope>");
			synchronized(soapLock){
				PendingAction action = new PendingAction(this,targetDevice,controlUrl,serviceType,soapXml,soapXml.length());
				soapQueue.addLast(action);
			}
		}
		Global.do_sleep(30);
	}
	
	public void seek(int pos){
		if(upnpController==null) 
			return;
		if(targetDevice == null)
			return;
		if(Global.play_State==Global.STATE_STOPPED)
			return;
		// Counted before the target type is examined, so it grows even when nothing is sent. pos
		// is in seconds. A type 7 player gets milliseconds (90 becomes 90000), while UPnP gets a
		// REL_TIME string from convertToTime.
		++seekCount;
		if (targetDevice.type == 7) { 	
			try 
			{
				if(RemotePlayerBridge.player != null && (currentItem.fmt==8 || currentItem.fmt==4) ){
					RemotePlayerBridge.player.seek(pos*1000, RemotePlayerBridge.currentSession());					
				}
			}catch(Exception exc)
			{}
			return;
		} 
		String val = Global.convertToTime(pos);
		if(targetDevice.discovertype == 1)
		{
			upnpController.Seek(val);
		}
		else if(targetDevice.discovertype == 2)
		{
			String controlUrl = "/upnp/control/rendertransport1";
			String serviceType = "AVTransport:1#Seek";
			String soapXml = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
							+"<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
							+"<s:Body><u:Seek xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID>"
							+"<Unit>REL_TIME</Unit><Target>%s</Target></u:Seek></s:Body></s:Envelope>",val);
			synchronized(soapLock){
				PendingAction action = new PendingAction(this,targetDevice,controlUrl,serviceType,soapXml,soapXml.length());
				soapQueue.addLast(action);
			}
		}
		Global.do_sleep(30);
	}
	
	public void stop(){
		if(upnpController==null) 
			return;
		if(targetDevice == null)
			return;
		if (targetDevice.type == 7) {			
			try 
			{
				// As in queryTransportInfo, fmt 2, 4 and 8 items are stopped on type 7 targets.
				if(RemotePlayerBridge.player != null && (currentItem.fmt==2 || currentItem.fmt==4 || currentItem.fmt==8) ){
					RemotePlayerBridge.player.stop(RemotePlayerBridge.currentSession());					
				}
			}catch(Exception exc)
			{}
			return;
		}
		if(targetDevice.discovertype == 1)
		{
			upnpController.Stop();
		}
		else if(targetDevice.discovertype == 2)
		{
			String controlUrl = "/upnp/control/rendertransport1";
			String serviceType = "AVTransport:1#Stop";
			String soapXml = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
							+"<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
							+"<s:Body><u:Stop xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID>"
							+"</u:Stop></s:Body></s:Envelope>");
			synchronized(soapLock){
				PendingAction action = new PendingAction(this,targetDevice,controlUrl,serviceType,soapXml,soapXml.length());
				soapQueue.addLast(action);
			}
		}
		Global.do_sleep(30);
	}
	
	public void selectTargetDevice(final 	DeviceObj device){
		if(upnpController==null) 
			return;
		boolean isUpdate=true;
		// A device equal in type, discovertype, address and host name counts as a reselection: it
		// takes over the ports and extras learned for the old object, including Preset so
		// queryDeviceExtras does not fetch them again, and no set-up runs.
		if(device != null
				&&targetDevice!=null
				&& device.type == targetDevice.type
				&& device.discovertype == targetDevice.discovertype
				&& device.localip.equals(targetDevice.localip)
				&& device.hostname.equals(targetDevice.hostname)){						
			device.webServPort = targetDevice.webServPort;
			device.mirrorServPort = targetDevice.mirrorServPort;
			device.BtHidServ = targetDevice.BtHidServ;
			device.RcMirror = targetDevice.RcMirror;
			device.RcServ = targetDevice.RcServ;
			device.BtServ = targetDevice.BtServ;
			device.Preset = targetDevice.Preset;
			isUpdate=false;
		}
		// The field is replaced in both cases; a null device only clears the target.
		targetDevice = device;		
		if(device!=null && isUpdate){
			synchronized(uiLock){
				if(uiHandler!=null){
					// 28678 and 28679 with an empty text are posted before set-up begins.
					uiHandler.sendEmptyMessage(28678);
					Message msg = Message.obtain();
					msg.what = 28679;
					msg.obj = "";
					uiHandler.sendMessage(msg);					
				}
			}
			int volumeMax=100;
			int volumeStep=0;
			// Pending input commands and SOAP actions for the old target are dropped;
			// eventThreadRunning at 0 lets the next queueInputEvent start a new sender, and
			// generation is raised under soapLock.
			synchronized(commandLock){
				commandQueue.clear();
				eventThreadRunning = 0;
			}
			synchronized(soapLock){
				soapQueue.clear();
				generation++;
			}
			if(targetDevice.type == 7){
				try{
					RemotePlayerBridge.connect(targetDevice.hostname);
				}
				catch(java.lang.Exception exc){					
				}
			}
			else if(targetDevice.type == 3){
				// A renderer that passes isSupportedDevice also gets a WebServerStarter thread.
				if(isSupportedDevice(targetDevice)){
					WebServerStarter webserv = new WebServerStarter(this);
					webserv.start();
				}
				if(targetDevice.discovertype == 1)
				{
					// Volume limits come from the library's device data only for discovertype 1;
					// other paths report the defaults 100 and 0 in message 4102.
					DLNA_DeviceData ddo = (DLNA_DeviceData)device.instance;
					upnpController.SetMR((DLNA_DeviceData)device.instance);	
					upnpController.GetVolume();					
					volumeMax = ddo.maxVolume;
					volumeStep = ddo.stepVolume;
				}	
				else if(targetDevice.discovertype == 2)
				{
					// The worker serves the soapQueue that play, pause and the other commands fill
					// for discovertype 2 targets.
					ActionQueueWorker worker = new ActionQueueWorker(this);
					worker.start();
				}			
			}
			Log.i(Global.LOGTAG,"Volume Max/Step = "+volumeMax+"/"+volumeStep);
			synchronized(uiLock){
				if(uiHandler!=null){
					Message msg = Message.obtain();
					msg.what = 4102;
					msg.arg1 = volumeMax;
					msg.arg2 = volumeStep;
					uiHandler.sendMessage(msg);					
				}
			}
		}
	}
	
	private void setBrowseDevice(final DeviceObj device){
		if(upnpController==null) 
			return;
		// browseDevice is set even for a device that is not type 2 or has no instance; only a type
		// 2 device with an instance gets SetMS and a cwd reset.
		browseDevice = device;
		if (device != null) {
			if (device.type != 2)
				return;
			if (device.instance == null)
				return;

			upnpController.SetMS((DLNA_DeviceData) device.instance);
			browseDevice.ResetCwd();
		}
	}
	
	public final void queueBrowse(final List<DirentObj> parentDir,
			final Integer parentView, final String cwd) {
		// The view number and path are boxed anew, and the list passes through
		// Global.copyDirentObj, before the request is pushed at the front, where navigateUp takes
		// it first.
		List<DirentObj> newDir = Global.copyDirentObj(parentDir);
		Integer newParentView = new Integer(parentView.intValue());
		String newCwd = new String(cwd);
		DirentRequest newBrowse = new DirentRequest(new Global(), newDir, newParentView,
				newCwd, null);
		browseQueue.addFirst(newBrowse);
	}
	
	public static boolean isAtRoot() {
		// Requires browseDevice to be set; compares the full cwd with the device's ROOT.
		return browseDevice.cwd.equals(browseDevice.ROOT);
	}
	
	public final boolean navigateUp(int currentView, int refreshing,
			boolean refreshWhenFinished) {
		if(upnpController==null) 
			return false;
		if (browseDevice == null)
			return false;
		// listSessionIdDms is raised before the root check, so even a call at root changes the
		// session number.
		Global.listSessionIdDms++;
		if (browseDevice.cwd.equals(browseDevice.ROOT))
			return false;
		// cwd_logic loses its last segment and the controller moves up before cwd itself is
		// checked.
		int pos = browseDevice.cwd_logic.lastIndexOf('/');
		if (pos >= 0) {
			browseDevice.cwd_logic = browseDevice.cwd_logic.substring(0, pos);
		}
		boolean ret = upnpController.CDParent();
		// Example: cwd '/a/b/' has its last '/' at the end, so the search repeats on '/a/', finds
		// index 2, and cwd becomes '/a/'. A pos of 0 or at the last character returns false.
		pos = browseDevice.cwd.lastIndexOf('/');
		if (pos > 0 && pos == browseDevice.cwd.length() - 1) {
			pos = browseDevice.cwd.substring(0, pos - 1).lastIndexOf('/');
		}
		if (pos <= 0 || pos >= (browseDevice.cwd.length() - 1)) {
			return false;
		}
		browseDevice.cwd = browseDevice.cwd.substring(0, pos + 1);
		
		// While a UI handler exists, the most recently queued snapshot is re-sent to the UI after
		// 100 ms instead of browsing again. Otherwise a new browse starts.
		synchronized(uiLock){
			if(uiHandler!=null){
				// While a handler exists, the newest snapshot is taken off the stack and re-sent
				// as message 4100 under the new listSessionIdDms; without one, a new browse
				// starts.
				DirentRequest previous = pollBrowseRequest();
				if(previous!=null){
					DirentRequest refresh = new DirentRequest(new Global(), Global.listSessionIdDms,
													0, previous.items.size(),
													previous.count, previous.items);
					refresh.path = previous.path;
					Message msg = Message.obtain();
					msg.obj = refresh;
					msg.what = 4100;
					uiHandler.sendMessageDelayed(msg,100);					
                    return true;
				}
			}
		}		
		startBrowse(currentView, refreshing, refreshWhenFinished,false);
		// Without a handler or a saved snapshot, the value returned is the controller's CDParent
		// result.
		return ret;
	}
	
	public final boolean navigateInto(DirentObj selection,
			int currentView, int refreshing) {
		if(upnpController==null) 
			return false;
		if (browseDevice == null)
			return false;
		if (selection == null) {
			// A null selection on view 0 returns to the server's root and browses it; on other
			// views it browses the current cwd.
			if (currentView == 0) {
				upnpController.SetMS((DLNA_DeviceData) browseDevice.instance);
				browseDevice.ResetCwd();
			}
		} else {
			// Only fmt 32 entries with a nonzero filesize can be entered.
			if (selection.fmt != 32)
				return false;
			if (selection.filesize == 0)
				return false;
			// Example: cwd_logic '/Music' with filename 'Rock' becomes '/Music/Rock', and a
			// filename ending in '/' has that slash trimmed again; cwd '/' becomes '/Rock/', and
			// cwd always ends with '/' afterwards.
			browseDevice.cwd_logic += ("/" + selection.filename);
			int pos = 0;
			pos = browseDevice.cwd_logic.lastIndexOf('/');
			if(pos>1 && pos==browseDevice.cwd_logic.length()-1)
				browseDevice.cwd_logic = browseDevice.cwd_logic.substring(0, pos);
			browseDevice.cwd += selection.filename;
			if (browseDevice.cwd.lastIndexOf('/') != (browseDevice.cwd.length() - 1)) {
				browseDevice.cwd += '/';
			}
			upnpController
					.CD(((DLNA_ContentObj) selection.instance).objid);
		}

		// The entered item's ishidden flag is passed on as the useAuth flag of the browse.
		return startBrowse(currentView, refreshing, false,selection==null?false:selection.ishidden);
	}
	
	// Prefers a non-loopback source URI on the target's local network, else the last non-loopback one.
	public static String pickReachableUri(final Object instanse) {
		// Returned when there is no instance or source list, or when every source is loopback.
		String found = "http://127.0.0.1:65535/unknown_path.unknown_fmt";
		List<String> src = instanse == null ? null
				: ((DLNA_ContentObj) instanse).srcuri;
		if (src == null) {
			return found;
		}
		String localip = targetDevice==null?"":targetDevice.localip;
		// The pattern finds the first dotted IPv4 address in the URI; when none matches, the host
		// is the text after '://' up to the first '/', port included.
		Pattern p = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
		for (int i = 0; i < src.size(); i++) {
			String srcUri = src.get(i);
			Matcher m = p.matcher(srcUri);
			String ip = srcUri.substring(srcUri.indexOf("://")+3);
			if (m.find()) {
				ip = m.group(0);
			}
			if(ip.indexOf('/')>0)
				ip = ip.substring(0,ip.indexOf('/'));
			if (!ip.contains("127.0.0.1")) {
				found = srcUri;
				if (Global.inSameLocalNetwork(localip,ip))
					return found;
			}
		}
		return found;
	}

	static String buildDidlMetadata(DirentObj item, String title,
			String upnpClass, String mime, String uri, long size,
			boolean useAuth, String auth) {
		// Builds a one-item DIDL-Lite document; title and URI text pass through
		// DelegateUPnP.escapeXml.
		String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">";
		didl += "<item id=\"1\" parentID=\"-1\" restricted=\"false\">";
		didl += "<upnp:class>" + upnpClass + "</upnp:class>";
		didl += ("<upnp:controller>AirPinSender for Android</upnp:controller>");
		MediaInfo musicMeta = null;
		// Only audio items (fmt 4) look up stored media info by pathname; its title wins when
		// non-empty, and album and artist are added only when present.
		if(item.fmt == 4){
			musicMeta = Global.mediaMetas.getInfo(item.pathname);
			if(musicMeta!=null){
				if(musicMeta.title!=null&&musicMeta.title.length()>0)
					didl += "<dc:title>" + DelegateUPnP.escapeXml(musicMeta.title) + "</dc:title>";
				else
					didl += "<dc:title>" + DelegateUPnP.escapeXml(title) + "</dc:title>";
				if(musicMeta.album!=null&&musicMeta.album.length()>0)
					didl += "<upnp:album>" + DelegateUPnP.escapeXml(musicMeta.album) + "</upnp:album>";						
				if(musicMeta.artist!=null&&musicMeta.artist.length()>0)
					didl += "<upnp:artist>" + DelegateUPnP.escapeXml(musicMeta.artist) + "</upnp:artist>";
			}
			else
				didl += "<dc:title>" + DelegateUPnP.escapeXml(title) + "</dc:title>";
		}
		else
			didl += "<dc:title>" + DelegateUPnP.escapeXml(title) + "</dc:title>";
		// Example: mime 'audio/mpeg' with size 4096 gives protocolInfo http-get:*:audio/mpeg:* and
		// a size attribute of 4096; a size of 0 or less leaves the attribute out.
		didl += "<res protocolInfo=\"http-get:*:" + mime + ":*\"";
		if (size > 0)
			didl += " size=\"" + size + "\"";
		didl += ">" + DelegateUPnP.escapeXml(uri) + "</res>";
		// The password element appears only when useAuth is set and auth is non-empty.
		if (useAuth&&auth != null && auth.length() > 0) {
			didl += "<upnp:password>" + auth + "</upnp:password>";
		}
		didl += "</item>";
		didl += "</DIDL-Lite>";
		return didl;
	}

	static DLNA_ContentObj copyContentObj(
			final DLNA_ContentObj contentObj) {
		// Builds a new instance by writing the object to a Parcel and reading it back through
		// CREATOR; the position must be rewound to 0 first, or the read would start after the
		// written data. The parcel is recycled afterwards.
		Parcel p1 = Parcel.obtain();
		contentObj.writeToParcel(p1, 0);
		p1.setDataPosition(0);
		DLNA_ContentObj v = DLNA_ContentObj.CREATOR.createFromParcel(p1);
		p1.recycle();
		return v;
	}

	static DLNA_DeviceData copyDeviceData(
			final DLNA_DeviceData deviceObj) {
		// The same Parcel round trip as copyContentObj, for device data.
		Parcel p1 = Parcel.obtain();
		deviceObj.writeToParcel(p1, 0);
		p1.setDataPosition(0);
		DLNA_DeviceData v = DLNA_DeviceData.CREATOR.createFromParcel(p1);
		p1.recycle();
		return v;
	}

	private boolean startBrowse(int currentView, int refreshing,
			boolean refreshWhenFinished, boolean useAuth) {
		// Each browse gets a fresh listSessionIdDms, and the task receives its own String built
		// from cwd as it is now.
		Global.listSessionIdDms++;
		DirListTask dlt = new DirListTask(this,Global.listSessionIdDms,currentView,refreshing,new String(browseDevice.cwd),useAuth);
		new Thread(dlt).start();
		// refreshWhenFinished only makes the caller sleep 200 ms; the result is always true.
		if (refreshWhenFinished) {
			Global.do_sleep(200);
		}
		return true;
	}		

	public static void queryDeviceExtras(){
		String hostaddr="";		
		// Runs for type 3 renderers only, and only until Preset is set.
		if(targetDevice.type!=3)
			return;
		if(targetDevice.Preset)
			return;
		try 
		{
			// The base URL is the first icon URL's directory for discovertype 1, or http, the
			// address, webServPort and /upnp for discovertype 2 with a known port; without one the
			// method returns before Preset is set, so a later call tries again.
			if(targetDevice.discovertype == 1){				
				if(((DLNA_DeviceData)targetDevice.instance).iconurl!=null){
					hostaddr = ((DLNA_DeviceData)targetDevice.instance).iconurl[0].substring(0, ((DLNA_DeviceData)targetDevice.instance).iconurl[0].lastIndexOf('/'));					
				}
													
			}
			else if(targetDevice.discovertype == 2){
				if(targetDevice.webServPort>0)
					hostaddr = "http://"+targetDevice.localip+":"+targetDevice.webServPort+"/upnp";
			}
			if(hostaddr==null || hostaddr.length()==0)
				return;
			// Four text files are fetched in turn from the base, each staged in a file under
			// SYSPATH and deleted after reading.
			String uri = hostaddr + "/btserv.txt";
			String ofname = Global.SYSPATH+"/btserv.txt";
			Global.DeleteFile(ofname);		
			Global.doHttpRequest(null, "GET", "", uri, "", null, null, "", 0, 0L,0,ofname);
			String rets = Global.ReadFileString(ofname, "GBK");
			Global.DeleteFile(ofname);
			if(rets!=null && rets.length()>0){
				Log.i(Global.LOGTAG,"DLNA Query DMR: BTSRV is "+rets);		
				targetDevice.BtServ = rets;
				synchronized(uiLock){
					if(uiHandler!=null){
						Message msg = Message.obtain();
						msg.what = 28679;
						msg.obj = targetDevice.BtServ;
						uiHandler.sendMessage(msg);						
					}
				}
			}	
			uri = hostaddr + "/bthidserv.txt";
			ofname = Global.SYSPATH+"/bthidserv.txt";
			Global.DeleteFile(ofname);		
			Global.doHttpRequest(null, "GET", "", uri, "", null, null, "", 0, 0L,0,ofname);
			rets = Global.ReadFileString(ofname, "GBK");
			Global.DeleteFile(ofname);
			if(rets!=null && rets.length()>0){
				// A non-numeric reply here or for rcserv throws, and the catch below skips the
				// remaining fetches.
				targetDevice.BtHidServ = Integer.parseInt(rets);
				Log.i(Global.LOGTAG,"DLNA Query DMR: HIDSRV is "+targetDevice.BtHidServ);		
			}
			uri = hostaddr + "/rcserv.txt";
			ofname = Global.SYSPATH+"/rcserv.txt";
			Global.DeleteFile(ofname);
			Global.doHttpRequest(null, "GET", "", uri, "", null, null, "", 0, 0L, 0, ofname);
			rets = Global.ReadFileString(ofname,"GBK");
			Global.DeleteFile(ofname);
			if(rets!=null&&rets.length()>0){	
				targetDevice.RcServ = Integer.parseInt(rets);
				synchronized(uiLock){
					if(uiHandler!=null){					
						uiHandler.sendEmptyMessage(28678);
					}
				}
				Log.i(Global.LOGTAG,"DLNA Query DMR: RCSRV is "+targetDevice.RcServ);	
			}
			uri = hostaddr + "/rcmirror.txt";
			ofname = Global.SYSPATH+"/rcmirror.txt";
			Global.DeleteFile(ofname);
			Global.doHttpRequest(null, "GET", "", uri, "", null, null, "", 0, 0L, 0, ofname);
			rets = Global.ReadFileString(ofname,"GBK");
			Global.DeleteFile(ofname);
			if(rets!=null&&rets.length()>0){					
				targetDevice.RcMirror = rets;
				if(!targetDevice.RcMirror.contains(targetDevice.localip)){
					int p=targetDevice.RcMirror.lastIndexOf(':');
					targetDevice.RcMirror = "http://"+targetDevice.localip
									+targetDevice.RcMirror.substring(p);
				}
				synchronized(uiLock){
					if(uiHandler!=null){					
						uiHandler.sendEmptyMessage(28678);
					}
				}
				Log.i(Global.LOGTAG,"DLNA Query DMR: RCMIRR is "+targetDevice.RcMirror);	
			}
		} catch (java.lang.Exception e1) {	
		}catch (java.lang.Throwable e1) {	
		}
		// Preset is set even after a failed fetch, so the extras are requested at most once per
		// device object unless the early return above was taken.
		targetDevice.Preset = true;
	}
	
}
