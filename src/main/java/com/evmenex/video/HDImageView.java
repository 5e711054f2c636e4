/*
 * Displays still images from an absolute file path, an http URL or the in-memory array
 * WaxPlayService.pd, and cross-fades between this view and a lazily created secondary ImageView in
 * the player's layout. play bumps the session counter and makes sure the secondary view is
 * attached. It then either hands the source to ImageDecodeThread through pendingSessionId and
 * pendingSource, or calls loadBitmap and then switchToNext itself. loadBitmap decodes a
 * screen-sized, EXIF-rotated bitmap and keeps it only if its session id still matches g_sessionId,
 * so stop or a newer play discards stale results. A static lock shared by every instance guards
 * the bitmap, the fade roles and the scale type.
 */
package com.evmenex.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evmenex.airplaydmr.WaxPlayService;
import com.evmenex.droidsender.delegate.Global;
import com.evmenex.ui.WaxPlayer2;
import com.evmenex.utils.Config;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class HDImageView extends ImageView 
{
	private final static String TAG = "_ADJNI_"; 
	/**
	 * Raised by play and stop; loadBitmap and switchToNext ignore any work tagged with an older
	 * value.
	 */
	public int g_sessionId = 0;
	private final static int DEFAULT_FLAG = 2;
	/**
	 * While false, switchToNext schedules fades through setAnimation instead of startAnimation.
	 */
	private static boolean useStartAnimation = false;
	/**
	 * Static, so every instance of this view serialises on the same monitor.
	 */
	private static final Object lock = new Object();
	/**
	 * Reused for both decode passes: bounds first, then pixels with inSampleSize set.
	 */
	private BitmapFactory.Options decodeOptions = null;
	/**
	 * Dimensions as displayed, with sides swapped for 90 or 270 degree rotation; get_width,
	 * get_height and scale read them.
	 */
	private int imageWidth = 0, imageHeight = 0;
	private Context context;
	/**
	 * Kept so the secondary view is inflated with the same attributes and style as this one.
	 */
	public  AttributeSet  savedViewAttrs = null;
	public  int   		  savedViewStyle = 0;
	
	public  WaxPlayer2     mediaplayer = null;
	/**
	 * Handed to ImageDecodeThread when play decodes asynchronously.
	 */
	int   pendingSessionId  = 0;
	String pendingSource    = null;
	
	public HDImageView(Context context) 
	{
		super(context);
		this.context = context;
	}

	public HDImageView(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}

	public HDImageView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		this.context = context;
        this.savedViewAttrs = attrs;
        this.savedViewStyle = defStyle;
	}
	
	/**
	 * Shared 16x16 placeholder that finish_destroy puts on both views before the real bitmap is
	 * recycled.
	 */
	private static Bitmap BLANK_BITMAP = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
	
	Bitmap currentBitmap = null;
	private  Bitmap spareBitmap = null;

	/**
	 * The two views swap these roles on each switchToNext call.
	 */
	ImageView fadingOutView = null, fadingInView = null;
	private ImageView secondaryView = null;
	/**
	 * Creates the secondary view once, copying this view's id and touch listener. It then adds the
	 * view to the player layout if absent. Bringing this view to the front last keeps it above the
	 * secondary view.
	 */
	private void attachSecondaryView()
	{
		if(secondaryView == null)
		{
			if(this.mediaplayer != null)
			{
				secondaryView = new ImageView(context, this.savedViewAttrs, this.savedViewStyle);
	 			secondaryView.setLayoutParams(mediaplayer.savedHdImageViewLayout);
			}else{
				secondaryView = new ImageView(context);
	 			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	 					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	 			secondaryView.setLayoutParams(lp);
			}
 			secondaryView.setFocusable(false);
			secondaryView.setFocusableInTouchMode(false);
			if(this.mediaplayer != null) secondaryView.setOnTouchListener(this.mediaplayer);
			secondaryView.setId(this.getId());
		}
 		if(this.mediaplayer != null && mediaplayer.wholeLayout.indexOfChild(secondaryView) < 0)
 		{
 			mediaplayer.wholeLayout.addView(secondaryView);
			mediaplayer.wholeLayout.bringChildToFront(secondaryView);
		    mediaplayer.wholeLayout.bringChildToFront(this);
 		}
	}
	
	/**
	 * Removes the secondary view from the layout, but drops the object only when
	 * WaxPlayService.destroyVideoView is set. Clearing both roles makes the next switch start with
	 * this view fading in.
	 */
	private void detachSecondaryView()
	{
		if(secondaryView != null)
		{
 			if(this.mediaplayer != null && mediaplayer.wholeLayout.indexOfChild(secondaryView) >= 0)
 			{
 				mediaplayer.wholeLayout.removeView(secondaryView);
 				if(WaxPlayService.destroyVideoView) secondaryView = null;
 			}
		}
		fadingOutView = null;
		fadingInView = null;
	}
	
	/**
	 * Alternates the roles. The first call fades only this view in. The second fades this out and
	 * the secondary view in. The third fades the secondary view out and this view in again.
	 */
	public void switchToNext(int sessionId)
	{
		synchronized(lock)
		{
			try{
				// Returns silently while the player is exiting or in the background, when the
				// session is stale, or when no bitmap has been loaded.
				if(this.mediaplayer == null || this.mediaplayer.isExiting()) return;
				if(this.mediaplayer.inBackground != 0)
				{
					return;
				}
				if(sessionId != g_sessionId) 
				{
					return;
				}
				if(currentBitmap == null) return;
			    if(fadingInView == null)
			    {
			    	fadingInView = this;
			    }else if(fadingInView == this)
			    {
			    	fadingOutView = this; fadingInView = secondaryView;
			    }else{
			    	fadingOutView = secondaryView; fadingInView = this;
			    }
	          if (fadingOutView != null)
	          {
	            // 500 ms fade from opaque to transparent.
	            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
	            alphaAnimation.setDuration(500L);
	            alphaAnimation.setAnimationListener(new ImageFadeOutListener(this));
	            // Raised first, so the fading-in view, raised afterwards, ends up on top.
	            if(this.mediaplayer != null) this.mediaplayer.wholeLayout.bringChildToFront(fadingOutView);
	            fadingOutView.setVisibility(VISIBLE);
	            if(useStartAnimation)
	            {
	            	fadingOutView.startAnimation(alphaAnimation);
	            }else{
	    			// A start time of -1 makes the animation begin on the view's first frame;
	    			// invalidate forces that frame to draw.
	    			alphaAnimation.startNow(); 
	    			alphaAnimation.setStartTime(-1L);
	    			fadingOutView.setAnimation(alphaAnimation);
	    			fadingOutView.invalidate();
	            }
	          }
	          
	          if (fadingInView != null)
	          {
	            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
	            alphaAnimation.setDuration(500L);
	            alphaAnimation.setAnimationListener(new ImageFadeInListener(this));
	            if(this.mediaplayer != null) this.mediaplayer.wholeLayout.bringChildToFront(fadingInView);
	            fadingInView.setVisibility(VISIBLE);
	            if(useStartAnimation)
	            {
	            	fadingInView.startAnimation(alphaAnimation);
	            }else{
	    			alphaAnimation.startNow(); 
	    			alphaAnimation.setStartTime(-1L);
	    			fadingInView.setAnimation(alphaAnimation);
	    			fadingInView.invalidate();
	            }
	            // Keeps the player's controls above both image views.
	            if(this.mediaplayer != null) this.mediaplayer.ctrlLayout.bringToFront();
	          }
			}catch(Exception e){}
		}//synchronized(lock)
	}

	/**
	 * Maps the EXIF orientation to 90, 180 or 270 degrees. Any other orientation, a missing tag, a
	 * failed read or an unsupported source gives 0. URLs need API 24 because they use the stream
	 * constructor; absolute paths are read directly; bytearray sources are never inspected.
	 */
	public  int GetImageRotation(String path)
	{
		if(path == null) return 0;
        InputStream is = null;
        ExifInterface exif = null;
		try
		{
            if((path.startsWith("http://") || path.startsWith("HTTP://")) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                URL url = new URL(path);
                URLConnection connection = url.openConnection();
                if(connection == null) return 0;
                connection.setConnectTimeout(9000);
                connection.setReadTimeout(9000);
                is = connection.getInputStream();
                exif = new ExifInterface(is);
            }else if(path.startsWith("/") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            {
                exif = new ExifInterface(path);
            }
		}catch(Exception e)
		{
			e.printStackTrace();
		}catch(Throwable t)
		{
		}finally
		{
			try {if(is != null) is.close();} catch (IOException e2) {}
		}
        if(exif == null) return 0;

        int rotation = 0;
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        switch (orientation)
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            default:
                break;
        }
        return rotation;
	}

	/**
	 * Returns 0 on success, even when the session has gone stale and the bitmap is dropped.
	 * Otherwise -1 means an unsupported source or no connection, -2 unreadable bounds, -3 out of
	 * memory, -4 a bad URL and -5 an I/O error. Any other exception ends in -6, as does a null
	 * decode.
	 */
	final int loadBitmap(String source, int sessionId)
	{
		Bitmap    bmp = null;
		InputStream is = null;
		int   rotation = 0;
		try{
			rotation = GetImageRotation(source);
		}catch(Exception e){}
		
		try
		{
			// first pass: read only the image bounds
			decodeOptions = new BitmapFactory.Options();
			decodeOptions.inJustDecodeBounds = true; 
			// Preset to -1 so a header the decoder cannot read leaves negative sizes and hits the
			// -2 check.
			decodeOptions.outHeight = decodeOptions.outWidth = -1; 
			// Captured once, so both passes decode the same array even if the service field is
			// replaced meanwhile.
			byte[] pdData = WaxPlayService.pd;
			// A bytearray source with no data matches neither other prefix and returns -1.
			if(source.startsWith("bytearray://") && pdData != null && pdData.length > 0)
			{
				BitmapFactory.decodeByteArray(pdData, 0, pdData.length, decodeOptions);
			}else if(source.startsWith("/"))
			{
				BitmapFactory.decodeFile(source, decodeOptions);
			}else if(source.startsWith("http://") || source.startsWith("HTTP://"))
			{
				// Each http source is opened again for each pass, after GetImageRotation has
				// opened its own connection.
				URL url = new URL(source);
				URLConnection connection = url.openConnection();
				if(connection == null) return -1;
				connection.setConnectTimeout(9000);
				connection.setReadTimeout(9000);
				is =  connection.getInputStream();
				if(is != null)
				{
					BitmapFactory.decodeStream(is, null, decodeOptions);
					if(is != null) {is.close();is = null;}
				}else{
					return -1;
				}
			}else{
  				return -1;
			}
			
			// These are the dimensions as shown, after an EXIF rotation of 90 or 270 degrees swaps
			// the sides, so the fit, scale, get_width and get_height all see the turned image.
			boolean turned = rotation == 90 || rotation == 270;
			imageWidth = turned ? decodeOptions.outHeight : decodeOptions.outWidth;
			imageHeight = turned ? decodeOptions.outWidth : decodeOptions.outHeight;
			decodeOptions.inJustDecodeBounds = false;
			decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			decodeOptions.inSampleSize = 1;
			if(imageWidth <= 0 || imageHeight <= 0)
			{
				return -2;
			}
			// downsample so that the image roughly fits the screen
			float fScreenRatio = (float)mediaplayer.screenWidth/(float)mediaplayer.screenHeight;
			float fImageRatio  = (float)imageWidth/(float)imageHeight;
			int  sampleSize = 1;
			if(fImageRatio <= fScreenRatio)
			{
			   sampleSize = imageHeight/mediaplayer.screenHeight;
			}else
			{
			   sampleSize = imageWidth/mediaplayer.screenWidth;
			}
			if (sampleSize > 1) decodeOptions.inSampleSize = sampleSize;
			Log.i(TAG, "HIV[" + (mediaplayer!=null?mediaplayer.fragment_id:0) + "]ImageSize is " +
			   imageWidth + "x" + imageHeight + "/" + (imageWidth/decodeOptions.inSampleSize) + "x" + (imageHeight/decodeOptions.inSampleSize));
			
			if(source.startsWith("bytearray://") && pdData != null && pdData.length > 0)
			{
				bmp = BitmapFactory.decodeByteArray(pdData, 0, pdData.length, decodeOptions);
			}else if(source.startsWith("/"))
			{
				bmp = BitmapFactory.decodeFile(source, decodeOptions);
			}else if(source.startsWith("http://") || source.startsWith("HTTP://"))
			{
				URL url = new URL(source);
				URLConnection connection = url.openConnection();
				if(connection == null) return -1;
				connection.setConnectTimeout(9000);
				connection.setReadTimeout(9000);
				is =  connection.getInputStream();
				if(is != null)
				{
					bmp = BitmapFactory.decodeStream(is, null, decodeOptions);
					if(is != null) {is.close();is = null;}
				}else{
					return -1;
				}
			}else{
				return -1;
			}
		}
		catch (OutOfMemoryError e) 
		{
			e.printStackTrace();
			return -3;
		}catch(MalformedURLException e)
		{
			e.printStackTrace();
			return -4;
		}catch(IOException e)
		{
			e.printStackTrace();
			return -5;
		}catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			try {if(is != null) {is.close();is = null;}} catch (IOException e2) {}
		}
		if(bmp == null) return -6;
		try{
			if(rotation != 0)
			{
                // Rotates the decoded pixels so they match the swapped imageWidth and imageHeight.
                android.graphics.Matrix matrix = new android.graphics.Matrix();
                matrix.setRotate(rotation);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
            }
		}catch(Exception e){e.printStackTrace();}
		synchronized(lock)
		{
			// A newer play or stop has changed g_sessionId, so this result is discarded. Otherwise
			// the previous bitmap reference is dropped without recycling.
			if(sessionId == g_sessionId)
			{
				releaseBitmap(false);
  				currentBitmap = bmp;
			}
		}
		return 0;
	}
	
	/**
	 * Synchronised on the instance, separately from the static lock. Raising the session first
	 * invalidates any earlier decode still in flight.
	 */
	public synchronized int play(String source) 
	{
		int nResult = -1;
		try{
			Log.i(TAG, "HIV[" + (mediaplayer!=null?mediaplayer.fragment_id:0) + "]Start HDImageView.......");
			g_sessionId++;
			if(secondaryView == null)
			{
				if(this.mediaplayer != null)
				{
					secondaryView = new ImageView(this.context, this.savedViewAttrs, this.savedViewStyle);
		 			secondaryView.setLayoutParams(mediaplayer.savedHdImageViewLayout);
				}else{
					secondaryView = new ImageView(this.context);
		 			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		 					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		 			secondaryView.setLayoutParams(lp);
				}
	 			secondaryView.setFocusable(false);
				secondaryView.setFocusableInTouchMode(false);
				if(this.mediaplayer != null) secondaryView.setOnTouchListener(this.mediaplayer);
				secondaryView.setId(this.getId());
			}
	 		if(this.mediaplayer != null && mediaplayer.wholeLayout.indexOfChild(secondaryView) < 0)
	 		{
	 			mediaplayer.wholeLayout.addView(secondaryView);
				mediaplayer.wholeLayout.bringChildToFront(secondaryView);
				mediaplayer.wholeLayout.bringChildToFront(this);
	 		}
 			// The async path returns 0 after a 100 ms pause, without waiting for the decode
 			// result.
 			if(WaxPlayer2.decodeImageAsync)
			{
				pendingSessionId = g_sessionId;
				pendingSource    = source;
				new ImageDecodeThread(this).start();
				Global.do_sleep(100);
				return 0;
			}
			// The synchronous path returns loadBitmap's code, and switches views only on 0.
			nResult = loadBitmap(source, g_sessionId);
			if(nResult == 0)
			{
				switchToNext(g_sessionId);
			}
		}catch(Exception e){}
		return nResult;
	}
	
	/**
	 * A constant 800, independent of the image.
	 */
	public int get_duration()
	{
		return 800;
	}
	
	/**
	 * Reports 0 until a bitmap is held, then the rotated display width.
	 */
	public int get_width()
	{
		return currentBitmap == null ? 0 : imageWidth;
	}
	
	public int get_height()
	{
		return currentBitmap == null ? 0 : imageHeight;
	}
	
	/**
	 * Flag 3 stretches with FIT_XY and flag 1 letterboxes with FIT_CENTER; any other flag leaves
	 * the scale type unchanged. If LANDSCAPE_MODE is -1 and the ratios differ by under 0.3, it
	 * forces stretching: a 1.6 image on a 1.78 screen differs by 0.18. Before a load the image
	 * ratio is NaN or infinite, so this never triggers.
	 */
	public int scale(int flags) 
	{
		synchronized(lock)
		{
			try{
				ImageView imageView = fadingInView != null ? fadingInView : this;
				float fScreenRatio = (float)mediaplayer.screenWidth/(float)mediaplayer.screenHeight;
				float fImageRatio  = (float)imageWidth/(float)imageHeight;
				if(Config.LANDSCAPE_MODE == -1 &&
				   Math.abs(fScreenRatio-fImageRatio) < 0.3f)
				{
					flags = 3;
				}
				if(3 == flags)
				{
					imageView.setScaleType(ScaleType.FIT_XY);
				}else if(1 == flags)
				{
					imageView.setScaleType(ScaleType.FIT_CENTER);
				}
			}catch(Exception e){e.printStackTrace();}
		}
		return 0;
	}
	
	/**
	 * Recycles only when forced; either way currentBitmap ends null.
	 */
	public void releaseBitmap(boolean bForce)
	{
		if(currentBitmap != null)
		{
			try{
				if(bForce && !currentBitmap.isRecycled())
				{
					currentBitmap.recycle();
					currentBitmap = null;
				}
			}catch(Exception e){}
			currentBitmap = null;
		}
	}
	
	/**
	 * Raising the session makes any pending decode or switch a no-op; the views are left as they
	 * are.
	 */
	public synchronized int stop(boolean bForce) 
	{
		Log.i(TAG, "HIV[" + (mediaplayer!=null?mediaplayer.fragment_id:0) + "]Stop HDImageView (" + bForce + ").......");
		synchronized(lock)
		{
			try{
				g_sessionId++;
				decodeOptions = null;
			}catch(Exception e){}
		}
		return 0;
	}
	
	public synchronized int finish_destroy()
	{
		Log.i(TAG, "HIV[" + (mediaplayer!=null?mediaplayer.fragment_id:0) + "]Finish HDImageView .......");
		synchronized(lock)
		{
			try{
				// The placeholder replaces what each view shows before releaseBitmap(true)
				// recycles, because drawing a recycled bitmap throws.
				setVisibility(INVISIBLE);
				setImageBitmap(BLANK_BITMAP);
				if(secondaryView != null)
				{
					secondaryView.setVisibility(INVISIBLE);
					secondaryView.setImageBitmap(BLANK_BITMAP);
				}
				releaseBitmap(true);
				detachSecondaryView();
			}catch(Exception e){}
		}
		return 0;
	}
}
