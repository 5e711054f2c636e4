/*
 * Shows a purchase page in a WebView, with a local scrolling form as the alternative view.
 * onCreate binds the views, enables JavaScript, installs PurchaseWebViewClient, resolves baseUrl
 * and loads the page. loadPurchasePage shows a spinner and posts DismissProgressRunnable to run 40
 * seconds later, and showLoadFailDialog swaps the web area for the form. Back or Escape asks
 * before leaving the web view and finishes from the form. Custom dialogs close on pause, and the
 * WebView is torn down on destroy.
 */
package com.evmenex.airplaydmr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evmenex.droidsender.delegate.CustomDialog;
import com.evmenex.droidsender.delegate.Global;

import java.util.Locale;

/**
 * The web purchase screen: it loads the purchase page built from baseUrl (the "purchase_url"
 * setting) and falls back to its form when the page can't be loaded.
 */
public class WaxPlayerPurchase extends Activity implements 
View.OnClickListener, View.OnFocusChangeListener{
	private static final String LOG_TAG = "_ADJNI_";	
	/**
	 * Static, so it is shared by every instance; once non-empty, later onCreate calls don't reread
	 * the preference.
	 */
	public static String baseUrl = "";
	/**
	 * Last requested URL including its query, quoted in the load-fail message.
	 */
	String currentUrl = "";
	
	/**
	 * Single spinner slot: loadPurchasePage and showProgressDialog assign it, and
	 * dismissProgressDialog and onDestroy close and null it.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * onPause cancels, dismisses and nulls any of these three dialogs that is open.
	 */
	public CustomDialog loadFailDialog = null;
	public CustomDialog exitDialog = null;
	public CustomDialog otherDialog = null;
	
    FrameLayout webContainer = null;    
    ScrollView mainScroll = null;
    private TextView titleText = null;
    WebView webView = null;
    boolean loaded = false;
	ImageButton backButton = null;
	private ImageButton closeButton = null;
	private ImageButton refreshButton = null;
	private ImageButton homeButton = null;
    private TextView statusText = null;

    private ProgressBar webProgress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);         
        setContentView(R.layout.purchase);
        webContainer = (FrameLayout) findViewById(R.id.purchase_web);
        webView = (WebView) findViewById(R.id.purchase_webview);
        webProgress = (ProgressBar) findViewById(R.id.purchase_webprogress);
        mainScroll = (ScrollView) findViewById(R.id.purchase_main);
        titleText = (TextView) findViewById(R.id.purchase_title);
        statusText = (TextView) findViewById(R.id.purchase_status);
        backButton = (ImageButton) findViewById(R.id.purchase_back);
        closeButton = (ImageButton) findViewById(R.id.purchase_close);
        refreshButton = (ImageButton) findViewById(R.id.purchase_refresh);
        homeButton = (ImageButton) findViewById(R.id.purchase_home);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PurchaseWebViewClient(this));
        // The preference file named after the package is read only while baseUrl is empty; if it
        // is also empty, the request URL starts with just "?".
        if (baseUrl.length() == 0)
            baseUrl = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("purchase_url", "");
        // The first load uses from=menu and no extra parameter.
        loadPurchasePage("menu", "");
    }
    
    /** Hides the page's own progress bar. */
    void hideWebProgress() {
        webProgress.setVisibility(View.GONE);
    }
    
    /** The form shows the screen's title and no status. */
    void resetPurchaseForm() {
        titleText.setText(R.string.app_name);
        statusText.setText("");
    }
    
	@Override
	protected void onDestroy() {
		// The WebView is blanked and detached before destroy, then nulled; the spinner is closed
		// after it and before super.
		if (webView != null)
		{
			clearWebView(true);
	    	webView.destroy();
	    	webView = null;			
		}				
		if (this.progressDialog != null) {
			this.progressDialog.cancel();
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Loads an empty HTML page and clears the tag and history; with isDestory it also detaches the
	 * view from its parent. Each half swallows its own failures, so a failure in the first still
	 * lets the detach run.
	 */
	final void clearWebView(boolean isDestory)
	{
		try
		{
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.setTag(null);
			webView.clearHistory();  
		}
		catch(Exception ex){}
		catch(Throwable th){}

		try
		{
	        if (isDestory)
	        {
	        	((ViewGroup) webView.getParent()).removeView(webView);    
	        }   
		}
	    catch(Exception ex){}
		catch(Throwable th){}
        
    }

	/**
	 * Hides the web area, blanks the page without detaching it, shows the form and focuses its
	 * back button. It then replaces any open fail dialog with one that quotes currentUrl, whose OK
	 * and Cancel go to CancelDialogListener and CloseDialogListener.
	 */
	void showLoadFailDialog()
	{
		webContainer.setVisibility(View.GONE);
		clearWebView(false);
		mainScroll.setVisibility(View.VISIBLE);		
			
		backButton.requestFocus();
		if (loadFailDialog != null) 
		{
			loadFailDialog.cancel();
			loadFailDialog.dismiss();
			loadFailDialog = null;
		}
		
		loadFailDialog = new CustomDialog.Builder(this,
				Global.RES_style_WaxDialog, Global.RES_style_About_dialog,
				0.8f, Global.RES_layout_dialog_alert,
				Global.RES_id_adg_root_view, Global.RES_id_adg_title_text,
				Global.RES_id_adg_message, Global.RES_id_adg_messageP,
				Global.RES_id_adg_confirm_btn, Global.RES_id_adg_cancel_btn,
				Global.RES_id_adg_left_padding, Global.RES_id_adg_right_padding)
				.setTitle(R.string.app_name)
				.setMessage(
						Global.myGetResString("PM_LOAD_FAIL") + "\n"
								+ currentUrl)
				.setPositiveButton(R.string.OK,
						new CancelDialogListener(WaxPlayerPurchase.this))
				.setNegativeButton(R.string.CANCEL,
						new CloseDialogListener(WaxPlayerPurchase.this))
				.CreateAndShow(true);
	}
	
	/**
	 * Builds a non-cancelable spinner with no dimming and 0.8 window alpha; below API 14, the zero
	 * dim is set through the window attributes instead of setDimAmount.
	 */
	private void showProgressDialog()
	{
		progressDialog = new ProgressDialog(this);
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
    	progressDialog.setCancelable(false); 
    	progressDialog.setMessage(getString(R.string.loading_note));
    	if (Build.VERSION.SDK_INT < 14) { 
    		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);         	
        	LayoutParams d = progressDialog.getWindow().getAttributes();
            d.dimAmount = 0.0f;            	
            progressDialog.getWindow().setAttributes(d);
        }
        else { progressDialog.getWindow().setDimAmount(0.0f);}   
    	LayoutParams wl = progressDialog.getWindow().getAttributes();
    	wl.alpha=0.8f;
    	progressDialog.getWindow().setAttributes(wl);   	
    	progressDialog.show();         
	}
	
	/**
	 * Does nothing when no spinner is open.
	 */
	void dismissProgressDialog()
	{
		if (this.progressDialog != null) {
			this.progressDialog.cancel();
			this.progressDialog.dismiss();            
			this.progressDialog = null;
		}	
	}
    /**
     * Requests baseUrl?oid=…&lang=…&from=oid, plus &exparam=… when given. For example, a Chinese
     * locale with oid "menu" and no exparam gives lang=cn&from=menu.
     */
    void loadPurchasePage(String oid, String exparam) { 
    	String lang = "en";
    	// Any locale whose string starts with zh, such as zh_CN or zh_TW, maps to cn; every other
    	// locale maps to en.
    	if (Locale.getDefault().toString().toLowerCase().startsWith("zh"))
    		lang = "cn";
    	this.progressDialog = new ProgressDialog(this);
    	this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
    	this.progressDialog.setCancelable(false); 
    	this.progressDialog.setMessage(getString(R.string.loading_note));
    	if (Build.VERSION.SDK_INT < 14) { 
    		this.progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);         	
        	LayoutParams d = this.progressDialog.getWindow().getAttributes();
            d.dimAmount = 0.0f;            	
            this.progressDialog.getWindow().setAttributes(d);
        }
        else { this.progressDialog.getWindow().setDimAmount(0.0f);}   
    	LayoutParams wl = this.progressDialog.getWindow().getAttributes();
    	wl.alpha=0.8f;
        this.progressDialog.getWindow().setAttributes(wl);   	
    	this.progressDialog.show();				    		
    	// The web area replaces the form before the load starts.
    	mainScroll.setVisibility(View.GONE);
    	
    	webContainer.setVisibility(View.VISIBLE);		   			   	
       	webView.requestFocus();
       
        final String purchaseServerUrl = WaxPlayerPurchase.baseUrl;
    	String param = "oid="+WaxPlayService.oid(0, "")+"&lang="+lang+"&from="+oid;
    	// exparam is appended as given, without URL encoding, and only when non-empty.
    	if (exparam!=null && exparam.length()>0)
    		param = param+"&exparam="+exparam;
    	Log.i(LOG_TAG, "PPS = " + param);	
    	currentUrl = purchaseServerUrl+"?"+param;
     	webView.loadUrl(purchaseServerUrl+"?"+param);
    	// The Handler is bound to the calling thread's looper, and the runnable is posted after
    	// 40000 ms whatever the outcome of the load.
    	new Handler().postDelayed(new DismissProgressRunnable(this), 40000);
    }
	
    @Override
    protected void onPause() {    	
    	// The spinner is not closed here; it is left to the delayed runnable or to onDestroy.
    	if (this.loadFailDialog != null) 
    	{
    		this.loadFailDialog.cancel();    		
    		this.loadFailDialog.dismiss();
    		this.loadFailDialog = null;
    	}
    	if (this.exitDialog != null) 
    	{
    		this.exitDialog.cancel();    		
    		this.exitDialog.dismiss();
    		this.exitDialog = null;
    	}
    	if (this.otherDialog != null) 
    	{
    		this.otherDialog.cancel();    		
    		this.otherDialog.dismiss();
    		this.otherDialog = null;
    	}
        super.onPause();   
    }
    
    @Override
    protected void onResume() {    	
        super.onResume();
    }	

	public void onClick(View v) {
		onFocusChange(v, true);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	// Key codes 4 and 111 are KEYCODE_BACK and KEYCODE_ESCAPE. While the web area is showing,
    	// any old exit dialog is replaced by a question whose OK goes to ShowFormClickListener.
    	// When the form is showing, the activity finishes; if neither view is visible, the key
    	// goes to super.
    	if (keyCode == 4 || keyCode == 111)
    	{
    		if (webContainer.getVisibility() == View.VISIBLE)
    		{
    			if (this.exitDialog != null) 
    			{
    	    		this.exitDialog.cancel();    		
    	    		this.exitDialog.dismiss();
    	    		this.exitDialog = null;
    	    	}
    			this.exitDialog = new CustomDialog.Builder(this,
    					Global.RES_style_WaxDialog, Global.RES_style_About_dialog,
    					0.8f, Global.RES_layout_dialog_alert,
    					Global.RES_id_adg_root_view, Global.RES_id_adg_title_text,
    					Global.RES_id_adg_message, Global.RES_id_adg_messageP,
    					Global.RES_id_adg_confirm_btn, Global.RES_id_adg_cancel_btn,
    					Global.RES_id_adg_left_padding, Global.RES_id_adg_right_padding)
    					.setTitle(R.string.app_name)
    					.setMessage(
    							R.string.showform_question)
    					.setPositiveButton(R.string.OK,
    							new ShowFormClickListener(WaxPlayerPurchase.this))
    					.setNegativeButton(R.string.CANCEL,
    							new CancelThirdDialogListener(WaxPlayerPurchase.this))
    					.CreateAndShow(true);
    			return true;
    		}
    		if (mainScroll.getVisibility() == View.VISIBLE)
    		{
    			finish();
    			return true;
    		}
    	}
        return super.onKeyDown(keyCode, event);
    }
}
