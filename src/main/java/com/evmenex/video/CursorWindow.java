/*
 * Draws a cursor image in an overlay window and keeps its position in the static
 * WaxPlayService.cursor_X and cursor_Y. InitCursor has to run first: it gets the WindowManager,
 * builds the shared LayoutParams and cursor view once, reads the screen size and places the
 * cursor. MoveCursor clamps the position, adds or updates the overlay, and restarts a daemon Timer
 * that runs a CursorHideTask after CURSOR_HIDE_TIMEOUT. HideCursor removes the overlay. All state
 * is static, so there is a single cursor for the whole app.
 */
package com.evmenex.video;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evmenex.airplaydmr.WaxPlayService;
import com.evmenex.droidsender.delegate.Global;

import java.util.Timer;
import java.util.TimerTask;

public class CursorWindow {

	private static WindowManager windowManager= null;
	private static LayoutParams layoutParams =null;
	/**
	 * True only while cursorView is attached to the window manager; MoveCursor uses it to choose
	 * between addView and updateViewLayout.
	 */
	private static boolean isVisible = false;
	private static LinearLayout cursorView = null;
	/**
	 * Position last drawn, against which MoveCursor measures its small-move threshold.
	 */
	private static int lastX = 0;
	private static int lastY = 0;
	/**
	 * Read in InitCursor and 0 before it, so MoveCursor needs InitCursor to have run to clamp
	 * against the real screen.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	/**
	 * A cancelled Timer cannot take new tasks, so each restart makes a new Timer instead of
	 * reusing this one.
	 */
	static Timer timer = null;
	private static TimerTask hideTask = null;
	/**
	 * Delay in milliseconds before the hide task runs, here 15 000 ms; the move distance is in
	 * pixels per axis.
	 */
	public static int		CURSOR_HIDE_TIMEOUT 	= 15*1000;
	public static int		CURSOR_MOVE_DISTANCE 	= 10;

	
	static void cancelHideTimer() {
		if(timer == null)
			return;
		if(timer != null) {
           timer.cancel();
           timer = null;
		}		
	}
	
	/**
	 * Drops any running timer, then schedules a fresh CursorHideTask. Scheduling errors are
	 * swallowed, which leaves no hide pending. MoveCursor repeats these steps inline.
	 */
	private static void scheduleHideTimer() {
        if(timer != null) {
           if(timer != null) {
        	   timer.cancel();
        	   timer = null;
           }
        }
        if (timer == null) {
        	timer = new Timer(true);
        	try {
        		hideTask = new CursorHideTask();
        		timer.schedule(hideTask, CURSOR_HIDE_TIMEOUT);
        	} catch (IllegalArgumentException exc) {
        	} catch (IllegalStateException exc) {
        	}
        }        
	}
	/**
	 * Returns false when overlay permission is missing on API 23+ for apps targeting 23+, or when
	 * any step throws. Returns true once the cursor has been placed. drawAtCenter forces the
	 * screen centre.
	 */
	public static boolean InitCursor( Context context, boolean drawAtCenter){
	
		if(Build.VERSION.SDK_INT >= 23 && context.getApplicationInfo().targetSdkVersion >= 23)
			if(!Global.canDrawOverlays2(context.getApplicationContext()))
				return false;
		
		boolean result=false;
		try{
		if(windowManager==null){
			 windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		// LayoutParams are made once and reused; x and y of -1 mark a cursor not yet placed, and
		// HideCursor sets them back to -1.
		if(windowManager!=null && layoutParams==null){
			  layoutParams = new LayoutParams();
				  layoutParams.y = -1;
			      layoutParams.x = -1;
		}
	 // Read on each call, so a screen size changed by rotation is picked up by the next
	 // InitCursor.
	 screenWidth = windowManager.getDefaultDisplay().getWidth();
	 screenHeight = windowManager.getDefaultDisplay().getHeight();
     // Net window type: TYPE_APPLICATION_OVERLAY on API 26 and up, TYPE_SYSTEM_ALERT below that.
     if(Build.VERSION.SDK_INT >= 23){
	    	  layoutParams.type =  LayoutParams.TYPE_APPLICATION_OVERLAY;
	    if(Build.VERSION.SDK_INT >= 26)
	    {
	    	if(Build.VERSION.SDK_INT >= 24){
	    	}else{
	    		
	    		layoutParams.type = LayoutParams.TYPE_TOAST;
	    		
	    	}
	  		  
	    }else{
	    	
	    	  layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
	    	
	    }
	     	  	
	    }else{
	    
	     	  layoutParams.type =  LayoutParams.TYPE_SYSTEM_ALERT;
	  		 
	    }
		 // Not focusable and not touchable, so the overlay never takes key or touch input from the
		 // app beneath; the layout flags let it sit anywhere on the screen.
		 layoutParams.flags=LayoutParams.FLAG_NOT_FOCUSABLE
    	 |LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		 layoutParams.format = PixelFormat.TRANSPARENT;
		 // Top-left gravity makes x and y absolute pixel offsets, matching the clamped coordinates
		 // that MoveCursor writes.
		 layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		 layoutParams.width=LayoutParams.WRAP_CONTENT;
		 layoutParams.height=LayoutParams.WRAP_CONTENT;
		 if(cursorView == null) {
			 ImageView cursorWnd = new ImageView(context);
			 cursorWnd.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			 cursorWnd.setImageResource(Global.RES_DRAWABLE_drawcursor); // 图片
			 cursorView = new LinearLayout(context);
			 cursorView.setBackgroundColor(0);
			 cursorView.setOrientation(LinearLayout.HORIZONTAL);
			 cursorView.setGravity(Gravity.CENTER);
			 cursorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			 cursorView.addView(cursorWnd);
		 }	
		 // Example on a 1920x1080 screen: a stored (2000, 500), or any call with drawAtCenter,
		 // becomes (960, 540).
		 if(WaxPlayService.cursor_X<0 || WaxPlayService.cursor_Y<0 
				 || WaxPlayService.cursor_X>=screenWidth 
				 || WaxPlayService.cursor_Y>=screenHeight || drawAtCenter) 
		 {
			 WaxPlayService.cursor_X = screenWidth/2;
			 WaxPlayService.cursor_Y = screenHeight/2;
		 }	
		// With lastX and lastY equal to the target, the next MoveCursor returns at once if the
		// cursor is already shown. It adds the view only when the cursor is hidden.
		lastX = WaxPlayService.cursor_X;
		lastY = WaxPlayService. cursor_Y;
		MoveCursor(WaxPlayService. cursor_X,WaxPlayService. cursor_Y);
		result=true;
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * isVisible is cleared even if removeView throws, so the next MoveCursor uses addView. The
	 * hide timer is left running.
	 */
	public static synchronized void HideCursor(){
		try{
		if(windowManager!=null && layoutParams!=null)
		{
	          windowManager.removeView(cursorView );
	          layoutParams.y = -1;
		      layoutParams.x = -1;
	          
		}
		}catch(Exception e){
			
		}
		isVisible = false;
	}
	
	
	/**
	 * Clamps to [0,width-1] x [0,height-1], e.g. x=2000 on a 1920 wide screen becomes 1919. It
	 * runs under the class lock, as HideCursor does on the timer thread.
	 */
	public static synchronized void MoveCursor(int x, int y){
		WaxPlayService.cursor_X = x;
		WaxPlayService.cursor_Y = y;
		if(WaxPlayService.cursor_X<0) WaxPlayService.cursor_X=0;
		if(WaxPlayService.cursor_Y<0) WaxPlayService.cursor_Y=0;
		if(WaxPlayService.cursor_X>=screenWidth) WaxPlayService.cursor_X=screenWidth-1;
		if(WaxPlayService.cursor_Y>=screenHeight) WaxPlayService.cursor_Y=screenHeight-1;
		
		// Skip small moves while the cursor is already shown
		if(isVisible && Math.abs(lastX - WaxPlayService.cursor_X)<=CursorWindow.CURSOR_MOVE_DISTANCE
		&& Math.abs(lastY - WaxPlayService.cursor_Y)<=CursorWindow.CURSOR_MOVE_DISTANCE)
			return;
		// Small moves of a shown cursor return above, before the timer restart, so a cursor nudged
		// only within the threshold still hides when its first countdown ends. Example: visible at
		// (100,100), a move to (108,95) draws nothing.
		try{
		
		 if(windowManager!=null && layoutParams!=null){
			 layoutParams.x = WaxPlayService.cursor_X;
			 layoutParams.y = WaxPlayService.cursor_Y;
		    // addView on a view that is already attached throws, which is why isVisible must match
		    // the attached state.
		    if(!isVisible)  
		       windowManager.addView(cursorView , layoutParams);
		    else
		       windowManager.updateViewLayout(cursorView , layoutParams);
	    }
		
		
		// Each drawn move restarts the hide countdown at the full CURSOR_HIDE_TIMEOUT.
		if(timer != null) {
           if(timer != null) {
        	   timer.cancel();
        	   timer = null;
           }
        }
        if (timer == null) {
        	timer = new Timer(true);
        	try {
        		hideTask = new CursorHideTask();
        		timer.schedule(hideTask, CURSOR_HIDE_TIMEOUT);
        	} catch (IllegalArgumentException exc) {
        	} catch (IllegalStateException exc) {
        	}
        }    	
		}catch(Exception e){
			// A view that could not be shown stays hidden, so the next move adds it again.
			return;
		}
		// Updated only after a successful draw, so the threshold is measured from the last drawn
		// position, not from the last requested one.
		lastX=WaxPlayService.cursor_X;
		lastY=WaxPlayService.cursor_Y;
		isVisible=true;		
	}
	
}
