/*
 * Drives a DLNA media renderer through UpnpController. StartService builds the controller stack
 * with a UPnPListener. OnUpdateRenderDevice filters the renderers found and posts them to the
 * caller's Handler, and SetCurrentDMR picks the one that every later command goes to. Play hands
 * the work to a thread that builds DIDL-Lite metadata from getContentUriInfo and sets the URI, and
 * the listener starts playback once the renderer accepts it. Playback state lives in static Global
 * fields and counters here, written both by the command methods and by listener callbacks.
 */
package com.evmenex.droidsender.delegate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evmenex.droidsender.SenderService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.upnp.dmc.DLNA_ConnectionInfo;
import org.upnp.dmc.DLNA_DeviceData;
import org.upnp.dmc.DLNA_MediaInfo;
import org.upnp.dmc.DLNA_PositionInfo;
import org.upnp.dmc.DLNA_TransportInfo;
import org.upnp.dmc.DLNA_TransportSettings;
import org.upnp.dmc.UpnpController;
import org.upnp.dmc.UpnpControllerInterface;

public class DelegateUPnP {

	/**
	 * Also serves as the started flag: non-null means StartService has run, and StopService waits
	 * for its teardown thread to set it back to null.
	 */
	private Handler eventHandler = null;

	public static Context _context = null;
	
	/**
	 * Static, so start and stop are serialised across every DelegateUPnP instance, even though
	 * eventHandler and the controller are per instance.
	 */
	private static final Object servLock=new Object();	
	/**
	 * Its length of 23 characters sets how much of a UDN FilterOutRenderDevice compares, and
	 * getContentUriInfo tests the current renderer's URN against this prefix.
	 */
	public static String UUID_AirPin="898f9738-d930-4db4-a3cf";
	/**
	 * Maps a 23-character UDN prefix to the MANUFACTURE value and is filled once by the static
	 * block.
	 */
	private static HashMap<String,String> UUID_Render_Tables=null;
	
	public DelegateUPnP()
	{
		
	}
	
	// Only renderers whose UDN prefix is listed in UUID_Render_Tables are accepted
	private boolean FilterOutRenderDevice(String _udn)
	{
		// With no table, or an empty one, every renderer is kept, so the filter only applies when
		// the static block added entries.
		if(UUID_Render_Tables==null || UUID_Render_Tables.size()==0)
			return true;
		
		// A null UDN, or one shorter than the prefix, is kept rather than dropped.
		if(_udn==null || _udn.length()<UUID_AirPin.length())
			return true;
		
		// Example: a URN that starts with the table's 23-character key yields that key here, the
		// lookup succeeds, and the device is kept; any other 23-character prefix returns false.
		String udnPrefix=_udn.substring(0, UUID_AirPin.length());
		if(UUID_Render_Tables.get(udnPrefix)==null)
			return false;
		return true;
	}

	public void StartService(Context _ctx, Handler _handler) 
	{
		synchronized(servLock)
		{
			// A repeated start only swaps in the new handler and context and leaves the running
			// stack alone.
			if(eventHandler!=null)
			{
				eventHandler=_handler;
				_context=_ctx;	
				Log.i(Global.LOGTAG,"UPnP already Initialized\n");
				return;
			}
	
			// These are set before init runs, so if init throws, the next StartService still takes
			// the already-initialised branch above.
			eventHandler=_handler;
			_context=_ctx;
	        try 
	        {
				Log.i(Global.LOGTAG,"UPnP Init...\n");
				if(upnpInstance==null)
					upnpInstance=new UpnpController();
				
				if(upnpInstance!=null)
				{
					upnpInstance.initUpnpProtocolControllerStack(_context, new UPnPListener(), "AirPinSender", "", false);
				}
				// Reached only when nothing above threw; on an UnsatisfiedLinkError or another
				// exception, jniLoaded keeps its previous value.
				Global.jniLoaded=true;
				Log.i(Global.LOGTAG,"UPnP Init done\n");
	        }
	        catch(UnsatisfiedLinkError el)
	        {
	        	el.printStackTrace();
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
		}	
	}
	
	public void StopService() 
	{
		// servLock is held through the whole wait, so a concurrent StartService blocks until
		// teardown has cleared eventHandler.
		synchronized(servLock)
		{
			currentDmr=null;
	        // Teardown runs on its own thread and clears eventHandler only after deinit returns;
	        // the loop below polls every 100 ms for that.
	        Thread stop_thread=new Thread()
	        {
	        	@Override
	           public void run()
	           {
	        		Log.i(Global.LOGTAG,"UPnP Destroy...\n");			
	        		if(upnpInstance!=null)
	        		{
						upnpInstance.deinitUpnpProtocolControllerStack();
						upnpInstance=null;
	        		}
					eventHandler=null;	
					Log.i(Global.LOGTAG,"UPnP Destroy done\n");		
	           }
	        };
	        stop_thread.start();
	        // wait until the destroy thread has released the handler
	        while(eventHandler!=null)
	        {
	        	Global.do_sleep(100);
	        }
		}
	}
	
	public Global.PlaybackObj getContentUriInfo(Global.DirentObj _content, boolean localPlay)
	{
		
		if(_content==null)
			return null;
		
		String dmrip=(currentDmr==null)?"":currentDmr.localip;
		boolean isAirPin=(currentDmr!=null && ((DLNA_DeviceData)currentDmr.instance).URN!=null 
				&& ((DLNA_DeviceData)currentDmr.instance).URN.startsWith(UUID_AirPin))?true:false;
		String res_uri=null;
		long res_size=_content.filesize;
		String res_meta="";
		
		// Only a mirror entry yields a URI; every other type returns null. It also stores the
		// mirror server URI and local IP in Global as a side effect.
		switch(_content.type)
		{
		// Only reached for CONTENT_MIRROR, so the type checks further down compare against
		// whatever numeric value that constant has.
		case Global.CONTENT_MIRROR:
		{
			res_uri=SenderService.gsa();
			Global.mirrorServerUri=res_uri;
			Global.localIpAddr=SenderService.ia();
			break;
		}
		default:
		{
			return null;
		}
		}
		
		// A null or empty URI yields null, which makes the play thread return without sending
		// anything.
		if(res_uri==null || res_uri.length()<1)
		{
			return null;
		}
		
		// The fmt value picks the MIME type used in protocolInfo: 2 gives mp4 video (flv when type
		// is 4), 4 gives mp3, 8 gives jpeg, 16 gives richtext, and any other value leaves it
		// empty.
		if(_content.fmt==2)
		{
			if(_content.type!=4)
				res_meta="video/mp4";
			else
				res_meta="video/flv";
		}
		else
		if(_content.fmt==4)
		{
			res_meta="audio/mp3";
		}
		else
		if(_content.fmt==8)
		{
			res_meta="image/jpeg";
		}
		else
		if(_content.fmt==16)
		{
			res_meta="text/richtext";
		}
		
		if(localPlay==false)
		{
			String newType=null;
			res_uri.lastIndexOf('.');
			if(newType!=null)
			{
				res_meta=newType;
			}
		}
		
		boolean uri_redirect=false;
		if(localPlay && _content.type==3)
		{
			res_uri="file://"+res_uri;
		}
		else
		if((_content.type!=1 && _content.type!=4) || (_content.type==1 && uri_redirect))
		{
			int i=res_uri.lastIndexOf('/');
			if(i>0)
			{
				res_uri.length();
			}
		}
			
		// PlaybackObj is an inner class of Global, so a fresh Global instance is needed to
		// construct it.
		return (new Global()).new PlaybackObj(res_uri,res_size,res_meta);
	}
	
	/**
	 * Returns after starting the URI thread and a 500 ms sleep; playback itself begins later, when
	 * OnSetAVTransportURIResult sees STATE_PREPARE and calls Play on the controller.
	 */
	public void Play(final Global.DirentObj _contentobj, String passwd)
	{
		if(_contentobj==null)
			return;
		
		if(upnpInstance==null)
			return;
		
		if(currentDmr==null)
			return;
		
		// Each call takes a new session number, so a URI thread from an earlier call that has not
		// yet sent its URI finds a mismatch below and sends nothing.
		dmc_sessionId++;
		Global.play_State=Global.STATE_PREPARE;
		Global.user_Playing=0;
		param_sessionId=dmc_sessionId;
		param_contentObj=_contentobj.clone2();
		// A non-empty password is passed through SenderService.cd before it goes into the DIDL; a
		// null or empty one is passed on unchanged and turns auth off.
		final String finalPasswd=((passwd!=null && passwd.length()>0)?SenderService.cd(passwd, 1):passwd);
           Thread play_thread=new Thread()
           {
        	   @Override
        	   public void run()
        	   {
        		    // The thread reads the shared param fields, not the method arguments, so it
        		    // takes whatever the most recent Play call stored there.
        		    Global.DirentObj _content=param_contentObj.clone2();
        		    int _sessionId=param_sessionId;
        		    Global.PlaybackObj _playobj=getContentUriInfo(_content, false);
        		    if(_playobj==null)
        		    	return;
        		    String res_uri=_playobj.res_uri;
        		    long res_size=_playobj.res_size;
        		    String res_meta=_playobj.res_meta;
    				String metainfo="";
    				boolean auth=((finalPasswd!=null && finalPasswd.length()>0)?true:false);
    				
    				// For mirroring (fmt 2, type 4) the title is fixed and the size is
    				// Integer.MAX_VALUE instead of the file size; an fmt outside 2, 4, 8 and 16
    				// sends empty metadata.
    				if(_content.fmt==2)
    				{
    					if(_content.type!=4)
    						metainfo=GetDidlFmtString(_content, _content.filename, "object.item.videoItem.movie", res_meta, res_uri, res_size, auth, finalPasswd);
    					else
    						metainfo=GetDidlFmtString(_content, "AirPinMirroring", "object.item.videoItem.movie", res_meta, res_uri, Integer.MAX_VALUE, auth, finalPasswd);
    				}
    				else
    				if(_content.fmt==4)
    				{
    					metainfo=GetDidlFmtString(_content, _content.filename, "object.item.audioItem.music", res_meta, res_uri, res_size, auth, finalPasswd);
    				}
    				else
    				if(_content.fmt==8)
    				{
    					metainfo=GetDidlFmtString(_content, _content.filename, "object.item.imageItem.photo", res_meta, res_uri, res_size, auth, finalPasswd);
    				}
    				else
    				if(_content.fmt==16)
    				{
    					metainfo=GetDidlFmtString(_content, _content.filename, "object.item.textItem.text", res_meta, res_uri, res_size, auth, finalPasswd);
    				}
	        		Log.i(Global.LOGTAG, "SetURI: "+res_uri+"\n");
					// dmc_sessionId is re-read here, after the DIDL is built, so a Play call made
					// meanwhile wins.
					if(_sessionId==dmc_sessionId)
					{
						upnpInstance.SetCustomURI(res_uri, metainfo);
						Global.do_sleep(50);
					}
        	   }
           };
           play_thread.start();
           Global.do_sleep(500);
	}
	
    public void Resume()
    {
		if(upnpInstance==null)
			return;
		
		if(currentDmr==null)
			return;
		
	    // STATE_PAUSED is set only from PAUSED_PLAYBACK in OnGetTransportInfoResult, so Resume
	    // does nothing until a transport poll has seen the pause.
	    if(Global.play_State==Global.STATE_PAUSED)
	    {
			upnpInstance.Play();
	    }
		Global.do_sleep(50);    	
    }
	
    public void Pause()
    {
		if(upnpInstance==null)
			return;
		
		if(currentDmr==null)
			return;
		
	    // STATE_PLAYING comes from PLAYING or from OnPlayResult; STATE_PREPARE means the URI is
	    // still being set.
	    if(Global.play_State==Global.STATE_PLAYING)
	    {
			upnpInstance.Pause();
	    }
		Global.do_sleep(50);
    }
    	
	/**
	 * Skipped while stopped; the reply is only logged, in OnGetVolumeResult.
	 */
	public void GetVolume()
	{
		if(upnpInstance==null)
			return;
		
		if(currentDmr==null)
			return;
		
      if(Global.play_State!=Global.STATE_STOPPED)
      {
		upnpInstance.GetVolume();
      }
	  Global.do_sleep(50);		
	}
	
	public void SetVolume(int vol)
	{
		if(upnpInstance==null)
			return;
		
		if(currentDmr==null)
			return;
		
        if(Global.play_State!=Global.STATE_STOPPED)
        {
  		upnpInstance.SetVolume(vol);
        }
	  Global.do_sleep(50);				
	}
    
	 public void GetPositionInfo()
	    {
			if(upnpInstance==null)
				return;
			
			if(currentDmr==null)
				return;

          // Position is requested only while playing, and the reply handler stores nothing.
          if(Global.play_State==Global.STATE_PLAYING)
          {
    		upnpInstance.GetPositionInfo();
          }
		  Global.do_sleep(50);				
	    }
	
	/**
	 * Sent whatever the state is, because this poll is what moves play_State between PLAYING,
	 * PAUSED and STOPPED.
	 */
	public void GetTransportInfo()
	{
		if(upnpInstance==null)
			return;
		
		if(currentDmr==null)
			return;
		
       upnpInstance.GetTransportInfo();
	   Global.do_sleep(50);				
	}
	
    /**
     * Counts seeks that have been sent but not answered: each Seek adds one, each OnSeekResult
     * removes one without going below zero, and OnPlayResult resets it to zero.
     */
    public static int user_DuringSeek=0;
	
	public void Seek(int pos)
    {
		if(upnpInstance==null)
			return;
		
		if(currentDmr==null)
			return;
		
        if(Global.play_State!=Global.STATE_STOPPED)
        {  
    	  user_DuringSeek++;
    	  String tstring=Global.convertToTime(pos);
		  upnpInstance.Seek(tstring);      
		  Global.do_sleep(50);
		}
	}
	
    /**
     * play_State is left as it is; it becomes STATE_STOPPED only when a later transport poll
     * reports STOPPED.
     */
    public void Stop()
    {
	   if(upnpInstance==null)
		   return;
	
	  if(currentDmr==null)
		  return;
			
      upnpInstance.Stop();
      Global.do_sleep(50);				
    }

	
	/**
	 * The renderer is recorded even when it cannot be used, but it is pushed to the controller
	 * only when its type is 2 and it carries a DLNA_DeviceData, which is what OnUpdateRenderDevice
	 * builds.
	 */
	public void SetCurrentDMR(Global.DeviceObj _dmr)
	{
		if(upnpInstance==null)
			return;
		
		// A null argument clears the selection, after which every command method returns early.
		currentDmr=_dmr;

		if(_dmr==null)
			return;
		
		if(_dmr.type!=2)
			return;

		if(_dmr.instance==null)
			return;

		DLNA_DeviceData _dev=(DLNA_DeviceData)_dmr.instance;
		upnpInstance.SetMR(_dev);
		upnpInstance.GetVolume();
	}
	
	/**
	 * Static and shared with the listener, whose callbacks ignore replies from devices whose
	 * devicename differs from this hostname.
	 */
	public static Global.DeviceObj currentDmr=null;
	public static int dmr_sessionId=0;
	/**
	 * Incremented by each Play call and compared by its URI thread.
	 */
	public static int dmc_sessionId=0;
	private int param_sessionId=0;
	private Global.DirentObj param_contentObj=null;
	private UpnpController upnpInstance=null;
	
	static String escapeXml(String s)
	{
		if(s==null)
			return null;
		// & is replaced first so that the ampersands of the entities added after it are not
		// escaped again; for example, "a<b&c" becomes "a&lt;b&amp;c".
		return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
	}
	
	/**
	 * Builds a one-item DIDL-Lite document with a class, title and res element. Title and URI are
	 * XML-escaped, and a null name ends up as the text "null".
	 */
	private static String GetDidlFmtString(Global.DirentObj contentobj, String name, String fmtstr, String metastr, String uri, long metasize, boolean auth,
		String passwd)
	{
			String linestr="";
			linestr="<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">";
			
			linestr+=("<item id=\"1\" parentID=\"-1\" restricted=\"false\">");			
			linestr+=("<upnp:class>"+fmtstr+"</upnp:class>");
			linestr+=("<upnp:controller>AirPinSender for Android</upnp:controller>");			
	        if(contentobj.fmt==4)
	        {
				linestr+=("<dc:title>"+escapeXml(name)+"</dc:title>");
	        }
	        else
	        {
				linestr+=("<dc:title>"+escapeXml(name)+"</dc:title>");
	        }			
	        
	        linestr+=("<res protocolInfo=\"http-get:*:"+metastr+":*\"");

	        // The size attribute is left out for zero or negative sizes.
	        if(metasize>0)
	        {
				linestr+=(" size=\""+metasize+"\"");			        	
	        }
	        
			linestr+=(">"+escapeXml(uri)+"</res>");
			
			// The password element is added only when auth is set and the password is non-empty.
			if(auth==true && passwd!=null && passwd.length()>0)
			{
				linestr+=("<upnp:password>"+passwd+"</upnp:password>");				
			}
			
			linestr+=("</item>");
			
			linestr+=("</DIDL-Lite>");
			
			return linestr;
	}
	
	
	private LinkedList<Global.DirentList> backDirList=new LinkedList<Global.DirentList>();
	
	public static String MANUFACTURE="XGIMI";
	
	/**
	 * Runs at class load, after MANUFACTURE's initializer because that field is declared above it;
	 * changing MANUFACTURE later does not rebuild the table.
	 */
	static
	{
		if(UUID_Render_Tables==null)
		{
			if(MANUFACTURE!=null && MANUFACTURE.length()>0)
			{
				UUID_Render_Tables=new HashMap<String,String>();
				if(MANUFACTURE.compareToIgnoreCase("XGIMI")==0)
				{
					UUID_Render_Tables.put("e59fe16a-18c4-9664-6ac6", MANUFACTURE);
				}
			}
		}
	}
	
	/**
	 * Receives the controller's callbacks. Result handlers first drop replies when no renderer is
	 * selected, or when the reply carries a device name different from the current hostname; a
	 * null device name passes.
	 */
	private class UPnPListener implements UpnpControllerInterface
	{
		public UPnPListener()
		{
			
		}
		
		@Override
		public void OnUpdateServerDevice() 
		{
			
		}

		@Override
		public void OnUpdateRenderDevice() 
		{
			Log.i(Global.LOGTAG,"DLNA Update DMR");	
			
    	    // The list is built fresh from the controller's current renderers on each update and
    	    // posted even when empty, so the receiver can treat it as the full set.
    	    List<Global.DeviceObj> retList=new ArrayList<Global.DeviceObj>();

    	    List<DLNA_DeviceData> _dmrList= upnpInstance.GetMR();
    	    DLNA_DeviceData devinst;
    	        	    
    	    if(_dmrList!=null && _dmrList.size()>0)
    	    {
        	    int size=_dmrList.size();
        	    for(int i=0;i<size;i++)
        	    {
        	    	devinst=_dmrList.get(i);
        	    	if(FilterOutRenderDevice(devinst.URN)==false)
        	    		continue;
        	    	Log.i(Global.LOGTAG,"DLNA found DMR: "+devinst.localip +"[" + devinst.devicename + "]");
        	    	// Type 2 marks a DLNA renderer, which is the type SetCurrentDMR requires; a
        	    	// null icon array becomes an empty icon URL, otherwise the first entry is
        	    	// used.
        	    	Global.DeviceObj devnew=(new Global()).new DeviceObj(2,devinst.devicename,devinst.localip,devinst.iconurl==null?"":devinst.iconurl[0],false,devinst,"","");
        	    	retList.add(devnew);
        	    }    	    		
    	    }

    	    if(eventHandler!=null)
    	    {
    		    Message msg=Message.obtain();
    		    msg.what=Global.DMR_REFRESH;
    		    msg.obj=retList;
    		    eventHandler.sendMessage(msg);
    		    // Sleeps on the callback thread after posting, which delays the next callback on
    		    // that thread.
    		    Global.do_sleep(500);
    	    }
		}

		@Override
		public void OnMRStateVariablesChanged(int statecode, String value)
		{

		}

		@Override
		public void OnStopResult(int res, DLNA_DeviceData device)
		{

		}

		@Override
		public void OnPauseResult(int res, DLNA_DeviceData device)
		{
	
		}

		@Override
		public void OnPlayResult(int res, DLNA_DeviceData device) 
		{
			// Both the session count and the seek counter change before the device check, so a
			// reply from any device updates them.
			dmr_sessionId++;
			user_DuringSeek=0;
			
			if(currentDmr==null || device==null)
				return;
		
			if(device.devicename!=null && currentDmr.hostname.equals(device.devicename)==false)
				return;

			Log.i(Global.LOGTAG, "Play = "+res);
       
			// Only the first play result after Play sets STATE_PLAYING, whatever res is;
			// user_Playing then stays 1 until the next Play or a failed URI set.
			if(Global.user_Playing==0)
			{
				Global.play_State=Global.STATE_PLAYING;
				Global.user_Playing=1;
			}
		}

		@Override
		public void OnSeekResult(int res, DLNA_DeviceData device) 
		{
			
			if(user_DuringSeek>0)
			{
				user_DuringSeek--;
			}
		}

		@Override
		public void OnNextResult(int res, DLNA_DeviceData device) 
		{

		}

		@Override
		public void OnPreviousResult(int res, DLNA_DeviceData device) 
		{

		}

		@Override
		public void OnSetAVTransportURIResult(int res, DLNA_DeviceData device) 
		{
			// A reply from a device other than the current renderer still advances dmr_sessionId.
			if(currentDmr==null || device==null)
			{
		       	dmr_sessionId++;
				return;
			}
			
			if(device.devicename!=null && currentDmr.hostname.equals(device.devicename)==false)
			{
		       	dmr_sessionId++;
				return;
			}
			
			Log.i(Global.LOGTAG, "SetAVTransportURI = "+res);	
			
			// Any non-zero result drops state back to STATE_STOPPED. A 401 (HTTP Unauthorized)
			// also posts the renderer hostname under MSG_PLAYER_UPDATEPASSWD, which pairs with the
			// password sent in the DIDL.
			if(res!=0)
			{				
		       	dmr_sessionId++;
				Global.user_Playing=0;
				Global.play_State=Global.STATE_STOPPED;
		       	if(res==401)
		       	{
		   		    if(eventHandler!=null)
		   		    {
		   			    Message msg=Message.obtain();
		   			    msg.what=Global.MSG_PLAYER_UPDATEPASSWD;
		   			    msg.obj=currentDmr.hostname;
		   			    eventHandler.sendMessage(msg);
		   		    }		       		
		       	}
			}
			else
			{
				if(Global.play_State==Global.STATE_PREPARE)
				{
					// Second half of Play(): the renderer accepted the URI while still preparing,
					// so playback is started here. STATE_PLAYING is set only when OnPlayResult
					// arrives.
					upnpInstance.Play();
				}
			}
		}

		@Override
		public void OnSetMuteResult(int res, DLNA_DeviceData device) 
		{

		}

		@Override
		public void OnSetVolumeResult(int res, DLNA_DeviceData device) 
		{
				
		}
		
		@Override
	   public void OnGetCurrentConnectionIDsResult(int res, 
			   DLNA_DeviceData device, String connectionID) 
	   {

	   }
		
		@Override
	   public void OnGetCurrentConnectionInfoResult(int res, 
			   DLNA_DeviceData device, DLNA_ConnectionInfo connection_info)
	   {

	   }	
		
		@Override
	   public void OnSetPlayModeResult(int res, DLNA_DeviceData device)
	   {

	   }
		
		@Override
	   public void OnGetTransportSettingsResult(int res, 
			   DLNA_DeviceData device, DLNA_TransportSettings settings)
	   {

	   }	
		
		@Override
	   public void OnGetPositionInfoResult(int res, 
			   DLNA_DeviceData device, DLNA_PositionInfo position)
	   {
			if(currentDmr==null || device==null)
				return;
		
			if(device.devicename!=null && currentDmr.hostname.equals(device.devicename)==false)
				return;
			if(res!=0)
				return;
	   }
	   
		@Override
	   public void OnGetTransportInfoResult(int res, 
			   DLNA_DeviceData device, DLNA_TransportInfo transport)
		{

			if(currentDmr==null || device==null)
				return;
		
			if(device.devicename!=null && currentDmr.hostname.equals(device.devicename)==false)
				return;
			if(res!=0)
			{
			}
			else
			{
				// ignore transport state while stopped or preparing
				if(Global.play_State==Global.STATE_STOPPED || Global.play_State==Global.STATE_PREPARE)
				{
					return;
				}
				// Any other transport state, such as a transitional one, leaves play_State
				// unchanged.
				if(res==0 && transport!=null)
				{
					if(transport.cur_transport_state.equalsIgnoreCase("PLAYING"))
		   			{
		   				Global.play_State=Global.STATE_PLAYING;
		   			}
		   			else
		   			if(transport.cur_transport_state.equalsIgnoreCase("PAUSED_PLAYBACK"))
		   			{
		   				Global.play_State=Global.STATE_PAUSED;
		   			}
		   			else
		   			if(transport.cur_transport_state.equalsIgnoreCase("STOPPED"))
		   			{
		   				Global.play_State=Global.STATE_STOPPED;
		   			}
				}
			}
		}

		@Override
	   public void OnGetCurrentTransportActionsResult(int res, DLNA_DeviceData device) 
	   {

	   }
		
		@Override
	   public void OnGetMediaInfoResult(int res, 
			   DLNA_DeviceData device, DLNA_MediaInfo media) 
	   {
			if(currentDmr==null || device==null)
				return;
		
			if(device.devicename!=null && currentDmr.hostname.equals(device.devicename)==false)
				return;
	   }

		@Override
	   public void OnGetProtocolInfoResult(int res, 
			   DLNA_DeviceData device, List<String> sources, List<String> sinks) 
	   {	
	   }

		@Override
	   public void OnGetDeviceCapabilitiesResult(int res, DLNA_DeviceData device) 
	   {
			
	   }

		@Override
	   public void OnGetMuteResult(int res,
			   DLNA_DeviceData device, String channel, boolean isMute)
	   {
	   }

		@Override
	   public void OnGetVolumeResult(int res, 
			   DLNA_DeviceData device, String channel, int volume)
	   {
			if(currentDmr==null || device==null)
				return;
		
			if(device.devicename!=null && currentDmr.hostname.equals(device.devicename)==false)
				return;
			
			// A failed volume query is silently ignored, and a successful one is only logged.
			if(res!=0)
			{
			}
			else
			{
		         Log.i(Global.LOGTAG, channel + " Volume = "+volume);
			}			
	   }
		
	}	
	
}
