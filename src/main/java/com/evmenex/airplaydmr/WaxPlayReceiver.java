/*
 * Routes system, vendor and app broadcasts to WaxPlayService. Every broadcast with an action first
 * runs the manufacturer setup and creates the shared Config if it is missing. A boot broadcast
 * then starts the service when Config.AUTO_BOOT is 1. In lite mode nothing further is handled.
 * Vendor actions act only when WaxPlayService.man names the matching manufacturer, and playback
 * actions are passed to worker threads only while the service instance exists.
 */
package com.evmenex.airplaydmr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.evmenex.droidsender.delegate.Global;
import com.evmenex.utils.Config;

public class WaxPlayReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "_ADJNI_";
	/**
	 * Each action string is compared with intent.getAction() by exact equals; only boot, the two
	 * power actions, source switch, display selection and the five playback actions have branches
	 * in onReceive.
	 */
	public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	public static final String ACTION_PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED";
	public static final String ACTION_PACKAGE_REPLACED = "android.intent.action.PACKAGE_REPLACED";
	public static final String ACTION_UPDATE_NICKNAME = "com.evmenex.airpin.UPDATE_NICKNAME";
	public static final String ACTION_UPDATE_PASSWORD = "com.evmenex.airpin.UPDATE_PASSWORD";
	public static final String ACTION_UPDATE_PAIR_DEST_IP = "com.evmenex.airpin.UPDATE_PAIRDESTIP";
	public static final String ACTION_UPDATE_DLNA = "com.evmenex.airpin.UPDATE_DLNA";
	public static final String ACTION_UPDATE_AIRPLAY = "com.evmenex.airpin.UPDATE_AIRPLAY";
	public static final String ACTION_UPDATE_CHROMECAST = "com.evmenex.airpin.UPDATE_CHROMECAST";
	public static final String ACTION_UPDATE_CONTROLLED = "com.evmenex.airpin.UPDATE_CONTROLLED";
	public static final String ACTION_EXIT_PROC = "com.evmenex.airpin.EXIT_PROC";
	public static final String ACTION_UPDATE_PLAYTIMEOUT = "com.evmenex.airpin.UPDATE_PLAYTIMEOUT";
	public static final String ACTION_UPDATE_NETSOCKTIMEOUT = "com.evmenex.airpin.UPDATE_NETSOCKTIMEOUT";
	public static final String ACTION_UPDATE_POPUPMSG = "com.evmenex.airpin.UPDATE_POPUPMSG";
	public static final String ACTION_GET_SETTING_VALUE = "com.evmenex.airpin.GET_SETTING_VALUE";
	public static final String ACTION_START_TRACKER = "com.evmenex.airpin.START_TRACKER";
	public static final String ACTION_MONO_PLAYBACK = "com.evmenex.airpin.MONO_PLAYBACK";
	public static final String ACTION_UPDATE_AUTO_BOOT = "com.evmenex.airpin.UPDATE_AUTO_BOOT";
	public static final String ACTION_UPDATE_EXIT_ONPAUSE = "com.evmenex.airpin.UPDATE_EXIT_ONPAUSE";
	public static final String ACTION_UPDATE_PLAYER_COUNT = "com.evmenex.airpin.UPDATE_PLAYER_COUNT";
	public static final String ACTION_UPDATE_PLAYER_SWITCH = "com.evmenex.airpin.UPDATE_PLAYER_SWITCH";
	public static final String ACTION_UPDATE_DECODER_SWITCH = "com.evmenex.airpin.UPDATE_DECODER_SWITCH";
	public static final String ACTION_UPDATE_AUTO_RESUME = "com.evmenex.airpin.UPDATE_AUTO_RESUME";
	public static final String ACTION_UPDATE_PERSIST_COVER = "com.evmenex.airpin.UPDATE_PERSIST_COVER";
	public static final String ACTION_UPDATE_CURSOR_MODE = "com.evmenex.airpin.UPDATE_CURSOR_MODE";
	public static final String ACTION_UPDATE_AIRMIRR_RESOLUTION = "com.evmenex.airpin.UPDATE_AIRMIRR_RESOLUTION";
	public static final String ACTION_UPDATE_PLAYER_ORIENTATION = "com.evmenex.airpin.UPDATE_PLAYER_ORIENTATION";
	public static final String ACTION_START_PLAYBACK = "com.evmenex.airpin.START_PLAYBACK";
	public static final String ACTION_STOP_PLAYBACK = "com.evmenex.airpin.STOP_PLAYBACK";
	public static final String ACTION_PAUSE_PLAYBACK = "com.evmenex.airpin.PAUSE_PLAYBACK";
	public static final String ACTION_RESUME_PLAYBACK = "com.evmenex.airpin.RESUME_PLAYBACK";
	public static final String ACTION_MUTE_PLAYBACK = "com.evmenex.airpin.MUTE_PLAYBACK";
	public static final String ACTION_SEEK_PLAYBACK = "com.evmenex.airpin.SEEK_PLAYBACK";
	public static final String ACTION_STATE_PLAYBACK = "com.evmenex.airpin.STATE_PLAYBACK";
	public static final String ACTION_ZOOM_PLAYBACK = "com.evmenex.airpin.ZOOM_PLAYBACK";
	public static final String ACTION_FULLSCREEN_PLAYER = "com.evmenex.airpin.FULLSCREEN_PLAYER";
	public static final String ACTION_LOCAL_REGISTER = "com.evmenex.airpin.LOCAL_REGISTER";
	public static final String ACTION_WEB_REGISTER = "com.evmenex.airpin.WEB_REGISTER";
	public static final String ACTION_MP_BUFFER_DURATION = "com.evmenex.airpin.MP_BUFFER_DURATION";
	public static final String ACTION_DEBUG_SOFTPLAYER = "com.evmenex.airpin.DEBUG_SOFTPLAYER";
	public static final String ACTION_DEBUG_APP = "com.evmenex.airpin.DEBUG_APP";
	public static final String ACTION_PLAY_SWITCH_DELAY = "com.evmenex.airpin.PLAY_SWITCH_DELAY";
	public static final String ACTION_UPDATE_PLAYER_LAYOUT = "com.evmenex.airpin.UPDATE_PLAYER_LAYOUT";
	public static final String ACTION_SHOW_PLAYER_LAYOUT = "com.evmenex.airpin.SHOW_PLAYER_LAYOUT";
	public static final String ACTION_HIDE_PLAYER_LAYOUT = "com.evmenex.airpin.HIDE_PLAYER_LAYOUT";	
	public static final String ACTION_UPDATE_PLAYER_CHECK2 = "com.evmenex.airpin.UPDATE_PLAYER_CHECK2";	
	public static final String ACTION_UPDATE_PLAYER_CTLBAR = "com.evmenex.airpin.UPDATE_PLAYER_CTLBAR";	
	public static final String ACTION_LOCK_PLAYER = "com.evmenex.airpin.LOCK_PLAYER";	
	public static final String ACTION_REPORT_MIRROR_URI = "com.evmenex.airpin.REPORT_MIRROR_URI";
	public static final String ACTION_START_PARSE = "com.evmenex.airpin.START_PARSE";
	public static final String ACTION_UPDATE_DL_USN = "com.evmenex.airpin.UPDATE_DL_USN";
	public static final String ACTION_SOURCE_SWITCH = "benq.prjsetting.Input_Source_Switch";
	public static final String ACTION_TOOFIFI_SELECTED = "com.mphotool.dualscreen.ACTION_TOOFIFI_SELECTED";
	public static final String ACTION_PREQB_POWERON = "autochips.intent.action.PREQB_POWERON";
	public static final String ACTION_QB_POWEROFF = "autochips.intent.action.QB_POWEROFF";
	public static final String ACTION_HOTEL_ROOM_NO = "com.evmenex.airpin.HOTEL_ROOM_NO";
	public static boolean enabled=true;
	
	/**
	 * Starts the service by action with the package set explicitly, so the intent can resolve only
	 * inside this app.
	 */
	private static void startPlayService(Context context)
	{
		Intent intent=new Intent();
		intent.setAction("com.evmenex.airplaydmr.WaxPlayService");
		intent.setPackage(context.getPackageName());
		// Any Exception from starting the service is swallowed.
		try{	
			// A foreground start is used only when the device runs O or later and the app also
			// targets O or later. For example, device API 26 with target 25 takes startService.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
			{
				int sdkVer=context.getApplicationInfo().targetSdkVersion;				
				if (sdkVer>=Build.VERSION_CODES.O)
				{
					context.startForegroundService(intent);
					return;
				}
			}
			context.startService(intent);
		}
		catch(Exception ex){}			
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A broadcast without an action is dropped before any setup runs.
		if (action == null)
			return;
		// Setup and Config creation run before any action is examined, boot included.
		WaxPlayService.doManufactureSetting(context);
		// Config is built here only when the service hasn't created one, and this happens before
		// the AUTO_BOOT check below.
		if(WaxPlayService._config==null)
		{
			WaxPlayService._config=new Config(context);		
		}	
		
		// With AUTO_BOOT other than 1, the boot action falls through and matches no later branch,
		// so nothing happens.
		if (action.equals(ACTION_BOOT_COMPLETED) && Config.AUTO_BOOT==1)
		{
			Log.i(LOG_TAG, "WaxPlayReceiver(BOOT airplayer)");
			// Same start rule as startPlayService: foreground only when both the device and the
			// target SDK are O or later.
			Intent newintent=new Intent();
			newintent.setAction("com.evmenex.airplaydmr.WaxPlayService");
			newintent.setPackage(context.getPackageName());
			try{
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
				{
					int sdkVer=context.getApplicationInfo().targetSdkVersion;
					if (sdkVer>=Build.VERSION_CODES.O)
					{
						context.startForegroundService(newintent);
						return;
					}
				}
				context.startService(newintent);
			}
			catch(Exception ex){}				
			// Returns even if the start threw, so a boot broadcast never reaches the lite check.
			return;
		}		
		
		// In lite mode, vendor and playback broadcasts are ignored.
		if (WaxPlayService.AIRPIN_IS_LITE)
			return;
		
		// Exceptions and Errors from the vendor and playback branches are swallowed, so one bad
		// broadcast doesn't crash the receiver.
		try
		{

			// Power-off and power-on work runs on a new thread so onReceive returns at once. If
			// man is null, equals throws and the catch below drops the broadcast.
			if (action.equals(ACTION_QB_POWEROFF) && WaxPlayService.man.equals("RoadRover"))
		    {
				PowerOffThread poffThread=new PowerOffThread(this);
				poffThread.start();
				return;
		    }
		    if (action.equals(ACTION_PREQB_POWERON) && WaxPlayService.man.equals("RoadRover"))
		    {
		    	PowerOnThread pOnThread=new PowerOnThread(this);
		    	pOnThread.start();
		    	return;
		    }
		    // A missing source extra reads as 0, which sets exitOnActivityPause to 0. Source 1 or
		    // 2 sets it to 1 and also stops playback on a thread when the airplayer is loaded. Any
		    // other value changes nothing but still returns.
		    if (action.equals(ACTION_SOURCE_SWITCH) && WaxPlayService.man.equals("BenQ_SuZhou"))
		    {
		    	int source=intent.getIntExtra("source", 0);
		    	Log.i(LOG_TAG, "WaxPlayReceiver(SOURCE="+source+")");
				if (source==0)
				{
					WaxPlayService.exitOnActivityPause = 0;
				}    
				else if (source==1 || source==2)
				{
					WaxPlayService.exitOnActivityPause = 1;	
					if (WaxPlayService.airplayerLoaded)
					{
						SpaStopThread rThread=new SpaStopThread(this);
						rThread.start();
					}					
				}	
				return;
		    }
		    if (action.equals(ACTION_TOOFIFI_SELECTED) && WaxPlayService.man.equals("mPhotool"))
		    {
		    	String displayId=intent.getStringExtra("package_name");
		    	// ACTIVITY_DISPLAY_ID becomes 1 only when package_name equals this app's package;
		    	// a different or missing extra gives 0.
		    	if (displayId!=null && displayId.equals(context.getPackageName()))
		    	{
		    		Global.ACTIVITY_DISPLAY_ID = 1;
		    	}
		    	else
		    	{
		    		Global.ACTIVITY_DISPLAY_ID = 0;
		    	}
		    	Log.i(LOG_TAG, "WaxPlayReceiver(DISPID="+Global.ACTIVITY_DISPLAY_ID+")");
		    	return;
		    }
		    // Playback requests go to the running service, each on its own thread.
		    if (WaxPlayService._self != null)
		    {
		    	// A missing target extra becomes "*", which is handed to pause, resume, stop and
		    	// seek alike.
		    	String target = intent.getStringExtra("target");
		    	if (target == null)
		    		target = "*";
		    	// Start reads url, name, width and height, with width and height defaulting to 0;
		    	// seek passes index, defaulting to 0. Any other action does nothing here.
		    	if (action.equals(ACTION_START_PLAYBACK))
		    		new PlayUrlThread(this, intent.getStringExtra("url"), intent.getStringExtra("name"), intent.getIntExtra("width", 0), intent.getIntExtra("height", 0)).start();
		    	else if (action.equals(ACTION_PAUSE_PLAYBACK))
		    		new MediaPauseThread(this, target).start();
		    	else if (action.equals(ACTION_RESUME_PLAYBACK))
		    		new MediaResumeThread(this, target).start();
		    	else if (action.equals(ACTION_STOP_PLAYBACK))
		    		new MediaStopThread(this, target).start();
		    	else if (action.equals(ACTION_SEEK_PLAYBACK))
		    		new SkipThread(this, target, intent.getIntExtra("index", 0)).start();
		    }
		}
		catch(Exception ex){}
		catch(Throwable e){}		
		try
		{
			String accessId = intent.getStringExtra("accessid");
		}
		catch(Exception ex){}
		catch(Throwable e){}		
	}

}
