/*
 * The sender's browsing screen. A device list and a file list share the same area, and only one is
 * shown at a time. Taps go to the listener classes, which ask a browser manager for a page of
 * entries. Results come back as messages to SenderActivityHandler, which fills loadedItems and
 * visibleItems. busyCount tracks pending requests and drives the loading animation on the
 * thumbnail, which otherwise acts as the up button. playFile sends a chosen entry to the built-in
 * player when it is loaded, and otherwise to an external viewer.
 */
package com.evmenex.droidsender;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmenex.airplaydmr.R;
import com.evmenex.airplaydmr.WaxPlayService;
import com.evmenex.droidsender.adapter.DeviceAdapter;
import com.evmenex.droidsender.adapter.DirentAdapter;
import com.evmenex.droidsender.delegate.CifsManager;
import com.evmenex.droidsender.delegate.CustomDialog;
import com.evmenex.droidsender.delegate.DlnaCastManager;
import com.evmenex.droidsender.delegate.FileIcons;
import com.evmenex.droidsender.delegate.Global;
import com.evmenex.droidsender.delegate.Global.DeviceObj;
import com.evmenex.droidsender.delegate.Global.DirentObj;
import com.evmenex.droidsender.delegate.LocalStorage;
import com.evmenex.droidsender.delegate.MediaMeta;
import com.evmenex.droidsender.delegate.NamedEntry;
import com.evmenex.droidsender.permission.PermissionCallback;
import com.evmenex.droidsender.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**************** NAS/DMS browser *************************************/
public class SenderActivity extends Activity implements OnClickListener 
{
	CustomDialog messageDialog = null;
	/**
	 * Holds at most one login or confirm dialog at a time. CancelDialogListener, the OK handler
	 * and onPause set it back to null.
	 */
	CustomDialog confirmDialog = null;	
	
	ListView fileListView;
	ListView deviceListView;
	
	DirentAdapter fileAdapter;
	DeviceAdapter deviceAdapter;
	
	/**
	 * The number of requests in flight. showLoading raises it and hideLoading lowers it. While it
	 * is above zero, back, the up button and scroll loading are ignored.
	 */
	int busyCount = 0;	
	/**
	 * Counts the playFile calls that went to the built-in player.
	 */
	public static int playCount = 0;
	
	public static String serverAddress = "127.0.0.1";	
	/**
	 * A copy of the last item sent to the built-in player.
	 */
	public static DirentObj currentItem = null;

	/**
	 * Every entry received for the current directory, in arrival order.
	 */
	List<DirentObj> loadedItems = new ArrayList<DirentObj>();
	/**
	 * The entries the file list shows, added through FileIcons.addVisibleEntries and re-sorted
	 * after each page. Positions in the file list index this list.
	 */
	List<DirentObj> visibleItems = new ArrayList<DirentObj>();
	List<DeviceObj> discoveredDevices = new ArrayList<DeviceObj>();
	/**
	 * Refilled from the application's remoteDevices on SMB_REFRESH.
	 */
	List<DeviceObj> cachedDevices = new ArrayList<DeviceObj>();	
	
	List<DeviceObj> allDevices = new ArrayList<DeviceObj>();
	/**
	 * The title entry followed by the local storage devices, built once in onCreate.
	 */
	List<DeviceObj> localFiles = new ArrayList<DeviceObj>();	
	
    public DlnaCastManager dlnaBrowser = null;
	public CifsManager nasBrowser = null;
	public LocalStorage localStorage = null;
	
	public ImageView thumbnailView;
	public TextView pathView;

	/**
	 * A copy of the opened device. Its type (2, 4 or 5) picks the browser in every navigation
	 * path.
	 */
	DeviceObj currentDevice = null;
	String selectedHost = "";
	String currentDirectory = "";
	
	private AnimationDrawable loadingAnimation = null;
	private Drawable loadingIcon = null;
	
	/**
	 * The entry count the browser reported for the current directory. A value of 0 marks a fresh
	 * listing, so the next result replaces the lists.
	 */
	Integer totalItems = 0;
	/**
	 * The number of entries received so far. It is the offset of the next page request.
	 */
	int loadedCount = 0;
	
	SenderApplication app;
	
	public Handler messageHandler = null;
	
    /** Highlight of the selected row. */
    static final int HIGHLIGHT_COLOR = 0x602196F3;

    @Override
    protected void onCreate(Bundle savedInstanceState) { 
    	// A window feature has to be requested before the content view is set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);    	
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.sender);
    	deviceListView = (ListView) findViewById(R.id.sender_devices);
    	fileListView = (ListView) findViewById(R.id.sender_files);
    	thumbnailView = (ImageView) findViewById(R.id.sender_thumbnail);
    	pathView = (TextView) findViewById(R.id.sender_path);
    	app = (SenderApplication) getApplication();
    	// Registers this instance so SenderApplication.playNext can call playFile on it.
    	SenderApplication.activity = this;
    	// A single handler receives both the browse results and the media metadata callbacks set
    	// below.
    	messageHandler = new SenderActivityHandler(this);
    	loadingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_anim);
    	loadingIcon = getResources().getDrawable(R.drawable.folder_up);
    	DisplayMetrics dm = getResources().getDisplayMetrics();
    	FileIcons.setDisplayConfig(R.drawable.icon_unknown, R.drawable.icon_image, R.drawable.icon_audio, R.drawable.icon_video,
    			R.drawable.icon_folder, R.drawable.icon_folder_locked, dm.widthPixels, dm.heightPixels, dm.densityDpi);
    	FileIcons.iconStorageRoot = R.drawable.icon_storage;
    	// The metadata helper is shared through Global and is made only once. Each new activity
    	// only points its callbacks at its own handler.
    	if (Global.mediaMetas == null)
    		Global.mediaMetas = new MediaMeta(getApplicationContext());
    	Global.mediaMetas.setFileHandler(messageHandler);
    	Global.mediaMetas.setUrlHandler(messageHandler);
    	Global.mediaMetas.setHttpHandler(messageHandler);
    	deviceAdapter = new DeviceAdapter(this, allDevices, HIGHLIGHT_COLOR);
    	fileAdapter = new DirentAdapter(this, visibleItems, HIGHLIGHT_COLOR);
    	deviceListView.setAdapter(deviceAdapter);
    	fileListView.setAdapter(fileAdapter);
    	deviceListView.setOnItemClickListener(deviceItemClickListener);
    	deviceListView.setOnItemSelectedListener(itemSelectedListener);
    	fileListView.setOnItemClickListener(fileItemClickListener);
    	fileListView.setOnItemSelectedListener(itemSelectedListener);
    	fileListView.setOnScrollListener(scrollListener);
    	thumbnailView.setOnClickListener(this);
    	thumbnailView.setImageResource(R.drawable.thumbnail_up);
    	thumbnailView.setClickable(false);
    	localStorage = app.getLocalStorage();
    	localStorage.init(getApplicationContext(), messageHandler);
    	localFiles.clear();
    	// The list's first row is its title (type 1), which can't be selected.
    	localFiles.add(new Global().new DeviceObj(1, 1, getString(R.string.sender_devices), "", 0, false, null, "", ""));
    	localFiles.addAll(LocalStorage.devices);
    	// The device list starts with the local entries only. Network devices join on the next
    	// DMS_REFRESH or SMB_REFRESH message.
    	allDevices.addAll(localFiles);
    	deviceAdapter.notifyDataSetChanged();
    	dlnaBrowser = app.getDlnaBrowser(this);
    	dlnaBrowser.init(this, messageHandler);
    	nasBrowser = app.getNasBrowser(this);
    	// The SMB browser reports to the application's handler, not to this activity's handler.
    	nasBrowser.init(this, app.uiHandler);
    	// Results come back through onRequestPermissionsResult and onActivityResult, which both
    	// pass them to storageAccess.
    	PermissionHelper.startPermissionRequestHandler(this, storageAccess, new int[] {2, 3});
    }
 
    /** Storage access for the local storage browser: codes 2 (media) and 3 (all files). */
    final PermissionCallback storageAccess = new PermissionCallback() {
    	// Both outcomes are only logged, and browsing continues in either case.
    	public void onAllGranted(int requestCode, Object parentObj) {
    		Log.i(Global.LOGTAG, "storage access " + requestCode + " granted");
    	}

    	public void onDenied(int requestCode, Object parentObj, String[] deniedPermissions) {
    		Log.i(Global.LOGTAG, "storage access " + requestCode + " denied");
    	}

    	public void onError(Exception e) {
    	}
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// Routes the runtime permission results to storageAccess.
    	PermissionHelper.onRequestPermissionsResult(storageAccess, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The result of the all-files access screen arrives here as an activity result.
    	PermissionHelper.onAllFilesAccessResult(storageAccess, requestCode, resultCode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);        
    }                
  
    /**
     * Each call counts one more pending request. If a request was already pending and the
     * animation is running, only the count changes. Otherwise the thumbnail shows the loading
     * animation and becomes unclickable, so the up button can't be pressed during a load. Each
     * call must be matched by one hideLoading.
     */
    public void showLoading() {
    	busyCount++;
    	if (busyCount>1 && loadingAnimation.isRunning()) {
    		return;
    	}
    	thumbnailView.setImageDrawable(loadingAnimation);
    	thumbnailView.setClickable(false);
		loadingAnimation.start();
    }
    
    /**
     * Calls made when the count is already zero are ignored, so the count never goes negative.
     * Example: two requests give busyCount 2. The first result lowers it to 1 and the animation
     * keeps running. The second lowers it to 0 and stops the animation.
     */
    public void hideLoading() {
    	if (busyCount<=0) {
    		return;
    	}
    	if (busyCount>0)
    		busyCount--;
    	// The last load done: inside a folder the icon goes up a level again.
    	if (busyCount==0) {
    		loadingAnimation.stop();
    		// The up icon comes back only while the file list is visible. On the device list the
    		// thumbnail stays unclickable.
    		if (fileListView.getVisibility()!=View.GONE) {
    			thumbnailView.setImageDrawable(loadingIcon);
    			thumbnailView.setClickable(true);
    		}
    	}
    }    
    
    private OnItemSelectedListener itemSelectedListener = new ItemSelectedListener(this);
    
    @Override
    protected void onResume() {
    	super.onResume();
        // While the service is shutting down, the screen closes at once with a fade.
        if (Global.serviceExiting) {
			finish();
			overridePendingTransition(
				0, android.R.anim.fade_out
			);
			return;
        }
    }
    
    @Override
    protected void onPause() {
    	// Open dialogs are cancelled, dismissed and forgotten, so none of them outlives the paused
    	// screen.
    	if (messageDialog!=null)
    	{
    		messageDialog.cancel();
    		messageDialog.dismiss();
    		messageDialog = null;
    	}
    	if (confirmDialog!=null)
    	{
    		confirmDialog.cancel();
    		confirmDialog.dismiss();
    		confirmDialog = null;
    	}    	
        Log.i(Global.LOGTAG, "DMS/NAS onPause()");
    	super.onPause();
    }    
    
    @Override
    protected void onDestroy() {
    	// Cleared first so SenderApplication.playNext stops calling into this instance.
    	SenderApplication.activity = null;
    	localStorage.destroy();
    	nasBrowser.destroy();
    	dlnaBrowser.reset();
    	super.onDestroy();
    }    
    
	/**
	 * Back and Escape are ignored while the service exits or a load is pending. They go up a level
	 * when the thumbnail is clickable, and from the device list they close the screen. Every other
	 * case falls through to the default key handling.
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK 
			|| keyCode == KeyEvent.KEYCODE_ESCAPE) {
			if (Global.serviceExiting) {
				return true;
			}
			if (busyCount>0) {
				return true;
			}
			if (thumbnailView.isClickable()) {
				thumbnailView.performClick();
				return true;
			}
			else if (deviceListView.getVisibility() == View.VISIBLE) {
				finish();
				overridePendingTransition(
					0, android.R.anim.fade_out
				);
			    return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Asks for the user and password of the SMB host at position pos of the device list, stores
	 * them (in the pair of maps that Config saves) and opens the host with them.
	 */
	void showLoginDialog(final int pos) {
		final View form = getLayoutInflater().inflate(R.layout.smb_login, null);
		confirmDialog = new CustomDialog.Builder(this,
				Global.RES_style_WaxDialog, Global.RES_style_About_dialog,
				0.9f, Global.RES_layout_dialog_alert,
				Global.RES_id_adg_root_view, Global.RES_id_adg_title_text,
				Global.RES_id_adg_message, Global.RES_id_adg_messageP,
				Global.RES_id_adg_confirm_btn, Global.RES_id_adg_cancel_btn,
				Global.RES_id_adg_left_padding, Global.RES_id_adg_right_padding)
				.setTitle(selectedHost)
				.setView(form)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String user = ((EditText) form.findViewById(R.id.smb_user)).getText().toString();
						String password = ((EditText) form.findViewById(R.id.smb_password)).getText().toString();
						SenderApplication.hostPasswords.put(selectedHost, user);
						SenderApplication.hostUsernames.put(selectedHost, password);
						// The maps are saved through the service config only when that config
						// exists.
						if (WaxPlayService._config != null)
							WaxPlayService._config.save_SmbAuthMap();
						dialog.dismiss();
						confirmDialog = null;
						// With a non-empty first field, the device tap is replayed at the same
						// position. It now finds the stored value and opens the host.
						if (user.length() > 0)
							deviceItemClickListener.onItemClick(deviceListView, null, pos, pos);
					}
				})
				.setNegativeButton(R.string.CANCEL, new CancelDialogListener(this))
				.CreateAndShow(true);
	}

	/** The thumbnail goes up a level, and from a device's root back to the device list. */
	@Override public void onClick(View v) { 
		if (v != thumbnailView || busyCount > 0) {
			return;
		}
		// listing stays false at a device's root or when the browser declines the request, and the
		// view then returns to the device list. Example: inside a subfolder a click lists the
		// parent folder, while at the root it shows the device list.
		boolean listing = false;
		if (currentDevice.type == 2 && !DlnaCastManager.isAtRoot()) {
			listing = dlnaBrowser.navigateUp(0, Global.listItemEC, false);
			currentDirectory = DlnaCastManager.browseDevice.cwd_logic;
		}
		else if (currentDevice.type == 4 && !CifsManager.isAtRoot()) {
			listing = nasBrowser.goUp(0, Global.listItemEC, false);
			currentDirectory = CifsManager.currentDevice.cwd_logic;
		}
		else if (currentDevice.type == 5 && !LocalStorage.isAtRoot()) {
			listing = localStorage.navigateUp(0, Global.listItemEC, false);
			currentDirectory = LocalStorage.currentDevice.cwd_logic;
		}
		if (listing) {
			totalItems = 0;
			loadedItems.clear();
			visibleItems.clear();
			fileAdapter.notifyDataSetChanged();
			pathView.setText(currentDirectory);
			showLoading();
			return;
		}
		// The thumbnail gets its up image back and becomes unclickable, so the next Back closes
		// the screen.
		fileListView.setVisibility(View.GONE);
		deviceListView.setVisibility(View.VISIBLE);
		deviceListView.requestFocus();
		thumbnailView.setClickable(false);
		thumbnailView.setImageResource(R.drawable.thumbnail_up);
		currentDirectory = "";
		pathView.setText(currentDirectory);
	}
	
	/**
	 * Asks the current device's browser for the page that starts at loadedCount, but only while
	 * fewer entries have arrived than were reported. Example: with totalItems 120 and loadedCount
	 * 50 it requests from offset 50, and at 120 of 120 it does nothing. For DLNA and SMB, sleep
	 * adds Global.do_sleep(200) after the request, and for local storage the flag is passed to the
	 * browser. Each accepted request raises busyCount.
	 */
	void loadMoreItems(boolean sleep) {
		if (totalItems>0 && loadedCount<totalItems) {
			if (currentDevice.type == 2) {
				if (dlnaBrowser.navigateInto(null, loadedCount, Global.listItemEC)) {
					showLoading();
					if (sleep) {
					  Global.do_sleep(200);
					}					
				}
			}
			else if (currentDevice.type == 4) {
				if (nasBrowser.enterDirectory(null, loadedCount, Global.listItemEC)) {
					showLoading();
					if (sleep) {
						Global.do_sleep(200);
					}
				}
			}
			else if (currentDevice.type == 5) {
				if (localStorage.enterDirectory(null, loadedCount, Global.listItemEC, sleep)) {
					showLoading();
				}
			}												
		}
	}
	  
	/**
	 * These listeners are created during field initialization, which runs before onCreate attaches
	 * them.
	 */
	private OnItemClickListener deviceItemClickListener = new DeviceItemClickListener(this);
	private OnItemClickListener fileItemClickListener = new FileItemClickListener(this);	
	private OnScrollListener scrollListener = new ScrollLoadListener(this);
	
	private OnClickListener clickListener = new NoOpClickListener(this);
	
	/**
	 * Turns the entry into a media source through DlnaCastManager.buildMediaSource. The call ends
	 * early on a null entry, a missing DLNA manager or a null source. When the built-in player is
	 * loaded, the source name goes to WaxPlayService.lpb with a source type chosen from the
	 * format. Otherwise an ACTION_VIEW intent is started with media.path as the MIME type.
	 */
	public final void playFile(final DirentObj playItem) {
		if (playItem == null) {
			return;
		}
		if (dlnaBrowser == null) {
			return;
		}
		
		NamedEntry media = DlnaCastManager.buildMediaSource(playItem, true);			
		if (media == null) {
			return;
		}
		
		Log.i(Global.LOGTAG, "LocalPlay: "+media.name+"\n");
		
		if (WaxPlayService.airplayerLoaded) {
		    String url = media.name;
		    String title = playItem.filename;
		    currentItem = playItem.clone2();
		    // map the file format to the player's source type
		    int source_type = 1;
		    // fmt 2 (image) maps to 3 (photo), 4 to 2, 8 (video) to 1 and 16 to 9. Any other fmt
		    // keeps 1.
		    if (playItem.fmt == 2)
		    	source_type = 3;
		    else if (playItem.fmt == 4)
		    	source_type = 2;
		    else if (playItem.fmt == 8)
		    	source_type = 1;
		    else if (playItem.fmt == 16)
		    	source_type = 9;
		    
		    playCount++;
		    WaxPlayService.lpb(serverAddress, url, source_type, title);
		    // Every format except 16 also starts a PlaybackRunnable on a new thread.
		    if (playItem.fmt != 16) {
			    Runnable runnable = new PlaybackRunnable(this);			    
   			    new Thread(runnable).start();
		    } 
		}
		else try {				 		             	
             String session_addr = media.name;
             String mime = media.path;
             Intent intent = new Intent(Intent.ACTION_VIEW);
             intent.setDataAndType(Uri.parse(session_addr), mime);
             Global.startActivityWrap(this, intent);
		}
		catch (Exception e) {
			// A failure to start the viewer ends the call with nothing shown.
			return;
		}
	}		  
}
