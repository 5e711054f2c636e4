/*
 * Displays a video or mirroring stream on this SurfaceView in one of two ways: through native
 * routines loaded when the class initialises, or through an Android MediaCodec hardware decoder
 * that renders onto the view's surface. startPlayback stores the source, and startDecoder, once a
 * surface and a video size exist, creates a native handle with ins and a receiver with
 * preloadVideo; stopPlayback tears both down and releases the codec. For hardware decoding, hwi
 * saves the stream config and builds the codec in restartCodec, then hwd passes each frame through
 * putFrame and queueInput, while drainOutput and releaseOutput return output buffers, either
 * inline or from a poll thread. Layout sizes are computed in setVideoLayout and applied later
 * through messages on handler. layoutLock guards the bitmap and layout state shared with drawing,
 * and playLock guards the decoderHandle and mReceiver pair.
 */
package com.evmenex.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evmenex.airplaydmr.WaxPlayService;
import com.evmenex.droidsender.delegate.Global;
import com.evmenex.ui.WaxPlayer;
import com.evmenex.ui.WaxPlayer2;
import com.evmenex.utils.Config;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class SDNativeView extends SurfaceView
{
	/**
	 * Set true only when one of the two load attempts in the static block succeeds; startPlayback,
	 * stopPlayback, preloadVideo and startDecoder do nothing useful while it is false.
	 */
	public static boolean jniLoaded = false;
	private static final String logTag = "_ADJNI_";

	/**
	 * When true, releaseOutput renders through the timestamp variant of releaseOutputBuffer, and
	 * restartCodec adds the "codec-mirroring" key to the decoder format.
	 */
	public static boolean renderDropFrames = false;
	private boolean sizeForced = false;

	OnCompletionListener completionListener = null;
	private OnPreparedListener preparedListener = null;
	private OnErrorListener errorListener = null;
	public static int mSharpen = Config.MIRROR_SHARPEN;

	/**
	 * -1 turns dumping off. Only a positive value makes drainOutput write numbered YUV files and
	 * us write numbered PNG files, and the counter goes up after each write.
	 */
	private static int dumpCounter = -1;
	private static boolean asyncMode = false;
	/**
	 * 500 ms. It is passed in microseconds to dequeueInputBuffer, and the async path divides it by
	 * 1000 into a millisecond polling budget.
	 */
	private static long inputTimeoutUs = 500 * 1000;

	/**
	 * Output dequeue timeout used while availableInputs is zero. restartCodec also sleeps twice
	 * this value in ms (40 ms) before a teardown when output is standalone.
	 */
	public static long kHwDecOutTimeOutUs = 20 * 1000;
	private static long pollTimeoutUs = 2 * 1000;

	/**
	 * Highest decoder feature level to try. restartCodec steps down toward 0 on configure failures
	 * and stores the level that worked, so later restarts begin from it.
	 */
	private static int decoderLevel = 2;
	/**
	 * When true, draining runs on a poll thread started for each codec session instead of after
	 * each queued input, and INFO_TRY_AGAIN_LATER never counts toward maxRetries.
	 */
	public static boolean kHwDecOutputStandalone = true;

	/**
	 * Message codes posted to handler; all but the first two are private to this class.
	 */
	public static final int MSG_SET_LAYOUT = 1;
	public static final int MSG_SET_ROTATION = 2;
	private static final int MSG_RENDER_FRAME = 3;
	private static final int MSG_DISPLAY_FRAME = 4;
	private static final int MSG_RESET_LAYOUT = 5;
	private static final int MSG_RESUME_LAYOUT = 6;
	private static final int MSG_POSITION_LAYOUT = 7;
	/**
	 * Armed by pp from the Config reset settings and consumed by inf once the position reaches
	 * 1000.
	 */
	private boolean pendingLayoutReset = false;
	int layoutResetOffset = 0;

	/**
	 * A ratio of 0.01 or less means setVideoLayout uses the video's own aspect.
	 */
	float layoutRatio = 0.0f;
	int layoutMode = 1;

	SurfaceHolder surfaceHolder = null;
	private int rotation = 0;
	int videoWidth = 0, videoHeight = 0;
	private int surfaceWidth = 0, surfaceHeight = 0;
	private float videoAspect = 1.0f;

	/**
	 * Inclusive on-screen rectangle of the view, filled in by setScreenLocation; -1 until it first
	 * runs.
	 */
	public int absCursor_Xs = -1;
	public int absCursor_Xe = -1;
	public int absCursor_Ys = -1;
	public int absCursor_Ye = -1;

	/**
	 * 0 while running; pause2 sets it to 1 and resume2 sets it back to 0. Several methods skip
	 * drawing or format changes while it is nonzero.
	 */
	private int pauseState = 0;
	private boolean resumePending = false;
	private int pendingPos = 0, currentPos = 0;

	private Context context;
	Surface surface = null;
	/**
	 * Handle from ins and receiver from preloadVideo; stopPlayback sets both to 0 after passing
	 * them to spv.
	 */
	private long decoderHandle = 0;
	public long mReceiver = 0;

	private String dataSource = null;
	private Rect displayRect = null;

	public Bitmap mBitmap = null;
	private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, (Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
	/**
	 * Pixel source that us copies into mBitmap; cleared together with the bitmap in updateBitmap.
	 */
	byte[] da = null;
	private boolean decoderPrimed = false;

	public boolean isPlaying = false;

	public AttributeSet savedViewAttrs = null;
	public int savedViewStyle = 0;
	public WaxPlayer2 mediaplayer = null;
	/**
	 * Raised by updateVideoSize and rc for each size or rotation change. releaseOutput and
	 * waitForReady wait up to 2 s while it is above zero.
	 */
	int pendingSizeChanges = 0;
	public final ReentrantLock layoutLock = new ReentrantLock();
	private final ReentrantLock playLock = new ReentrantLock();

	private boolean inputFlushed = false;

	/**
	 * Free input buffer indices in async mode. putFrame takes from the front, and every
	 * restartCodec empties the list.
	 */
	LinkedList<Integer> freeInputIndices = new LinkedList<Integer>();
	/**
	 * Held as Object and cast to MediaCodec at each use; every method that casts it returns early
	 * below API 16.
	 */
	Object codec = null;
	private Object bufferInfo = null;
	private ByteBuffer[] inputBuffers = null;
	private ByteBuffer[] outputBuffers = null;
	private boolean firstFrameShown = false;
	/**
	 * While above zero, drainOutput polls with the short 2 ms timeout. hwd decrements it per
	 * frame, and restartCodec resets it to 1 or to the input buffer count.
	 */
	private int availableInputs = 1;

	/**
	 * Incremented by every restartCodec call; the value current at creation is handed to the poll
	 * thread.
	 */
	int sessionCount = 0;
	public int hws = 0;
	/**
	 * Size given to hwi with a non-empty config. It is used to rebuild a torn-down codec and as
	 * the reference for MIRROR_HWDEC_LOCK_WH.
	 */
	int configWidth = 0;
	int configHeight = 0;
	private byte[] savedConfig = null;
	private String configType = null;

	/**
	 * Gap limit and residual step for the timestamp correction in queueInput, in the units of the
	 * frame timestamps.
	 */
	private static long jitterThresholdUs = 500;
	private static long jitterStepUs = 15;
	private long lastInputTime = 0;
	private long timeOffset = 0;
	private boolean timestampCorrection = true;
	/**
	 * Consecutive INFO_TRY_AGAIN_LATER results in drainOutput; any real output or format change
	 * resets it to 0.
	 */
	private int retryCount = 0;
	private int maxRetries = 100;
	private static OutputStream dumpStream = null;
	private static File dumpFile = null;

	/**
	 * Receives the MSG_ codes posted by this class.
	 */
	Handler handler = new MessageHandler(this);

	SurfaceHolder.Callback surfaceCallback = new NativeSurfaceCallback(this);

	/**
	 * Tries the absolute library path first and falls back to the library name. Each failure is
	 * swallowed, so if both fail jniLoaded stays false. Async mode is turned off below API 21.
	 */
	static
	{
		Log.i(logTag, "SNV[0]SDNativeView(load " + WaxPlayService.MIRROR_LIBPATH + ")");
		try
		{
			System.load(WaxPlayService.MIRROR_LIBPATH);
			Global.do_sleep(100);
			jniLoaded = true;
		}
		catch (Throwable E)
		{
		}
		try
		{
			if (!jniLoaded)
			{
				System.loadLibrary(WaxPlayService.MIRROR_LIBNAME_BASE);
				Global.do_sleep(100);
				jniLoaded = true;
			}
		}
		catch (Throwable E)
		{
		}
		// the asynchronous codec callback needs API 21
		if (asyncMode && Build.VERSION.SDK_INT < 21)
			asyncMode = false;
	}

	/**
	 * Writes a 4-byte little-endian length and then the data, but only while dumpStream is open.
	 * For example, 300 bytes gives the prefix 44, 1, 0, 0 (300 % 256 and 300 / 256).
	 */
	private static void writeDump(byte[] data)
	{
		if (dumpStream==null)
			return;
		try
		{
			byte[] SIZE = new byte[4];
			SIZE[0] = (byte) (data.length % 256);
			SIZE[1] = (byte) ((data.length / 256) % 256);
			SIZE[2] = (byte) ((data.length / 65536) % 256);
			SIZE[3] = (byte) ((data.length / (256 * 65536)) % 256);
			dumpStream.write(SIZE, 0, SIZE.length);
			dumpStream.write(data, 0, data.length);
			dumpStream.flush();
		}
		catch(Exception E){}
	}

	private native long ins(Context context, Surface surface, String manufacturer, String deviceModel, int sdkVer,
			int screenWidth, int screenHeight, int cropMode, int hwFlag, int vflag);

	private static native long st(long preObj, String url, long apTime, int mediaMode, String sessionid, int sharpenMode,
			int mirrorInterval);

	final native int spv(Context context, long preObj, long decDesc, int flag);

	private native void shs(long preObj, int pauseState);

	private static native int svd(long decDesc);

	public static native int spq();

	public native int pc(long decDesc, String deviceMode, String clientName);

	public native int pm(long decDesc, int cx, int cy, int cw, int ch, int iKey);

	public native int pk(long decDesc, int keyval, int keyevt);

	private native int[] gsi(long decDesc, long timeout);

	private static native long gpf();

	public SDNativeView(Context context)
	{
		super(context);
		initView(context);
	}

	public SDNativeView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SDNativeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
		savedViewAttrs = attrs;
		savedViewStyle = defStyle;
	}

	/**
	 * getDefaultSize returns the spec size for AT_MOST and EXACTLY specs, so the video size only
	 * takes effect when a dimension is UNSPECIFIED.
	 */
	@Override
	protected void onMeasure(int wms, int hms)
	{
		int measuredWidth = getDefaultSize(videoWidth, wms);
		int measuredHeight = getDefaultSize(videoHeight, hms);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * Skipped while paused so the TRANSPARENT format set by pause2 stays. The 32-bit or 16-bit
	 * choice matches the bitmap config chosen in updateBitmap.
	 */
	private void updateSurfaceFormat()
	{
		if (pauseState != 0)
			return;
		try
		{
			if (mSharpen > 0)
				getHolder().setFormat(PixelFormat.RGBA_8888);
			else
				getHolder().setFormat(PixelFormat.RGB_565);
		}
		catch(Exception E){}
	}

	/**
	 * Shared by all constructors. The surface callback is added before the format is set, so later
	 * surface events reach surfaceCallback.
	 */
	private void initView(Context context)
	{
		this.context = context;
		videoWidth = videoHeight = 0;
		surfaceWidth = surfaceHeight = 0;
		pendingSizeChanges = 0;
		rotation = 0;

		surface = null;
		isPlaying = false;
		
		mSharpen = Config.MIRROR_SHARPEN;

		getHolder().addCallback(surfaceCallback);
		updateSurfaceFormat();
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();

		if (context instanceof Activity)
			((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Moves toward the target in five steps of a fifth of the difference, then snaps to the exact
	 * value. From 0 to 92: iStep 18 reaches 90, then 92 is set. For a decrease iStep is not
	 * positive, so the loop is skipped and the target is set at once. View rotation needs API 11.
	 */
	@SuppressLint("NewApi")
	public void setVideoRotation(int iRotation)
	{
		int iStep = (iRotation - rotation) / 5;
		try
		{
			if(android.os.Build.VERSION.SDK_INT >= 11)
			{
				for (int i = 0; (iStep > 0) && (i < 5); i++)
				{
					rotation += iStep;
					setRotation(rotation);
				}
				if (rotation != iRotation)
				{
					rotation = iRotation;
					setRotation(rotation);
				}
			}
		}
		catch(Exception E){}
	}
	/**
	 * Sizes the view from the player's screen size and the video ratio; the surface buffer itself
	 * stays at the video size. Any exception, including one from a null mediaplayer, ends the
	 * method silently.
	 */
	public void setVideoLayout(int layoutMode, float layoutRatio)
	{
		try
		{
			ViewGroup.LayoutParams lp = getLayoutParams();
			int screenWidth = mediaplayer.screenWidth;
			int screenHeight = mediaplayer.screenHeight;
	
			videoAspect = (float) videoWidth / videoHeight;
			
			// mode 3 zooms; with several players it falls back to the configured zoom
			if (layoutMode == 3 && WaxPlayService.mediaplayer.MPlayerCount > 1 && mediaplayer.isZoomed2 == false)
			{
				if (Config.ZOOM == 2)
					layoutMode = 0;
				else
					layoutMode = 2;
				mediaplayer.zoomState = Config.ZOOM;
			}
			
			float windowRatio = (float) screenWidth / screenHeight;
			float videoRatio = (layoutRatio > 0.01f) ? layoutRatio : videoAspect;
            int mode = layoutMode;
            // With landscape mode -1 and the two ratios within 0.3 of each other, the view simply
            // fills the screen.
            if (Config.LANDSCAPE_MODE == -1 && Math.abs(windowRatio - videoRatio) < 0.3f)
                mode = 2;
			surfaceWidth = videoWidth;
			surfaceHeight = videoHeight;
	
			boolean fill = false;
			// Mode 0 shows the video at its own height only when it is smaller than the screen in
			// both dimensions; otherwise it falls through to the fit branch.
			if (mode == 0 && surfaceWidth < screenWidth && surfaceHeight < screenHeight)
			{
				lp.width = (int) (surfaceHeight * videoRatio);
				lp.height = surfaceHeight;
			}
			else if (mode == 3)
			{
				// Mode 3 covers the screen. Screen 1920x1080 (1.78) with video ratio 1.33 gives
				// width 1920 and height 1920/1.33 ≈ 1440, which overflows the screen height.
				lp.width = (windowRatio > videoRatio) ? screenWidth : (int) (screenHeight * videoRatio);
				lp.height = (windowRatio < videoRatio) ? screenHeight : (int) (screenWidth / videoRatio);
			}
			else
			{
				// Mode 1 fits inside the screen and mode 2 fills it. Screen 1920x1080 with a
				// 1080x1920 video (0.5625) in mode 1 gives 607x1080.
				fill = (mode == 2) ? true : false;
				lp.width = (fill || (windowRatio < videoRatio)) ? screenWidth : (int) (screenHeight * videoRatio);
				lp.height = (fill || (windowRatio > videoRatio)) ? screenHeight : (int) (screenWidth / videoRatio);
			}
			this.setLayoutParams(lp);
			
			try
			{
				// The cast fails unless the parent uses RelativeLayout; the exception is caught,
				// and only the margins are skipped.
				RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)this.getLayoutParams();
				if(mode == 3)
				{
					// Sets the top margin to half of the overflow, 180 for the 1440-high example
					// above.
					lp2.setMargins(lp2.leftMargin, (lp.height-screenHeight)/2, lp2.rightMargin, lp2.bottomMargin);
					this.setLayoutParams(lp2);
				}
				else
				if(this.layoutMode == 3)
				{
					lp2.setMargins(lp2.leftMargin, 0, lp2.rightMargin, lp2.bottomMargin);
					this.setLayoutParams(lp2);
				}
			}
			catch(Exception E){}
	
			getHolder().setFixedSize(surfaceWidth, surfaceHeight);
			Log.i(logTag, "SNV[" + (mediaplayer != null ? mediaplayer.fragment_id : 0) + "]" + "VIDEO: " + videoWidth + "x" + videoHeight + "x" + videoAspect + " Surface: " + surfaceWidth + "x"
							+ surfaceHeight + " LP: " + lp.width + "x" + lp.height + " Window: " + screenWidth + "x" + screenHeight + "x" + windowRatio);

			// Stores the requested mode, possibly remapped by the zoom check, not the effective
			// mode, which may have been forced to 2.
			this.layoutMode = layoutMode;
			this.layoutRatio = layoutRatio;
			
			invalidate();
			resetScreenLayout(100);
		}
		catch(Exception E){}
	}
	/**
	 * Removing the pending message first makes repeated calls collapse into one reset, timed by
	 * the latest delay.
	 */
	public void resetScreenLayout(int delay)
	{
		Message msg = Message.obtain();
		msg.what = MSG_RESET_LAYOUT;
		handler.removeMessages(MSG_RESET_LAYOUT);
		if(delay > 0)
			handler.sendMessageDelayed(msg, delay);
		else
			handler.sendMessage(msg);
	}
	/**
	 * Width or height that isn't positive (match or wrap content) is taken as the screen size
	 * minus equal margins on both sides. With a 1920-wide screen and sx = 0 this gives 1920, so Xe
	 * = 1919.
	 */
	public void setScreenLocation()
	{
		try
		{
			int screenSize[] = Global.getRealScreenSize(context, false); 
			int screenWidth = screenSize[0];
			int screenHeight = screenSize[1];
			int Ds[] = new int[2];   
	        getLocationOnScreen(Ds);   
			int sx = Ds[0];
			int sy = Ds[1];
			int width = getLayoutParams().width > 0 ? getLayoutParams().width : screenWidth - sx * 2;
			int height = getLayoutParams().height > 0 ? getLayoutParams().height : screenHeight - sy * 2;
			absCursor_Xs = sx;
			absCursor_Xe = sx + width - 1;
			absCursor_Ys = sy;
			absCursor_Ye = sy + height - 1;
			if (isPlaying)
			{
				if(mediaplayer != null && mediaplayer.mediaFormat == 5)
					WaxPlayService.send_Mirror2VsChange(mediaplayer.client_id, sx, sy, width, height);
				Log.i(logTag, "SNV[" + (mediaplayer != null ? mediaplayer.fragment_id : 0) + "]" + "LayoutChanged to " + absCursor_Xs + "," + absCursor_Ys + " " + absCursor_Xe + "," + absCursor_Ye);
				// A view that is still collapsed while playing schedules another reset in 1 s
				// until it gets a real size.
				if(width <= 1 || height <= 1)
					resetScreenLayout(1000);
			}
		}
		catch(Exception E){}
	}

	/**
	 * The lock is dropped around stopPlayback and taken again to make the surface transparent and
	 * hide the view. shs is called even when already paused, so the native side always gets the
	 * current state.
	 */
	public void pause2()
	{
		layoutLock.lock();
		if (pauseState == 0)
		{
			pauseState = 1;
			layoutLock.unlock();
			if (isPlaying)
				stopPlayback(1,false);
			layoutLock.lock();
			getHolder().setFormat(PixelFormat.TRANSPARENT);
			Global.mySetAlpha(SDNativeView.this, 0.0f);
		}
		layoutLock.unlock();
		if (jniLoaded && mReceiver!=0)
			shs(mReceiver, pauseState); 
	}

	/**
	 * resumePending makes the next vc post MSG_RESUME_LAYOUT 500 ms later.
	 */
	public void resume2()
	{
		layoutLock.lock();
		if(pauseState != 0)
		{
			pauseState = 0;
			resumePending = true;
			updateSurfaceFormat();
			Global.mySetAlpha(SDNativeView.this, 1.0f);
		}
		layoutLock.unlock();
		if (jniLoaded && mReceiver!=0)
			shs(mReceiver, pauseState);
	}

	public long getDuration()
	{
		// A fixed 64 hours in ms (230,400,000); the stream has no real length.
		return 64 * 60 * 60 * 1000;
	}

	public long getCurrentPos()
	{
		return currentPos;
	}

	public int getVideoWidth()
	{
		return videoWidth;
	}

	public int getVideoHeight()
	{
		return videoHeight;
	}

	public boolean isPlaying()
	{
		// Reports true while paused, so a paused session still counts as playing to callers.
		if (pauseState != 0)
			return true;
		return isPlaying;
	}


	/**
	 * Returns 0 even when startDecoder can't start yet; it retries only when called again once a
	 * surface and a size exist.
	 */
	public synchronized int startPlayback(String url)
	{
		if (!jniLoaded)
		{
			er(-1);
			return -1;
		}
		hws = WaxPlayService.hws;
		decoderPrimed = false;
		currentPos = 0;
		dataSource = url;
		startDecoder();
		return 0;
	}

	/**
	 * With isExit, spv runs on its own thread and this call waits 1 s instead of blocking on it.
	 * The codec is always released afterward, even when nothing was playing.
	 */
	public synchronized int stopPlayback(int park,boolean isExit)
	{
		if (!jniLoaded)
			return -1;
		try
		{
			playLock.lock();
			if (isPlaying)
			{
				isPlaying = false;
				if(!isExit)
					spv(context, mReceiver, decoderHandle, park);
				else
				{
					new SpvThread(this, context, mReceiver, decoderHandle, park).start();
					Global.do_sleep(1000);
				}
				decoderHandle = 0;
				mReceiver = 0;
				if(mediaplayer != null && mediaplayer.mediaFormat == 5)
					WaxPlayService.send_Mirror2End(mediaplayer.client_id);
			}
			playLock.unlock();
			restartCodec(false, null, null, 0, 0);
			updateBitmap(false, videoWidth, videoHeight, true);
		}
		catch (Exception E)
		{
			;
		}
		catch (Throwable E)
		{
		}
		// The source is kept while paused so a later startDecoder can restart the same stream.
		if (pauseState == 0)
			dataSource = null;
		return 0;
	}

	/**
	 * Media modes 4, 5 and 6 each pass a different WaxPlayService value to st; any other mode
	 * returns 0 without a native call.
	 */
	public static long preloadVideo(long preObj, String video_url, String sessionid, int mediaMode)
	{
		if (!jniLoaded)
			return 0;
		mSharpen = Config.MIRROR_SHARPEN;
		if (mediaMode == 4)
			return st(preObj, video_url, WaxPlayService.pdp, 4, sessionid, mSharpen, Config.MIRROR_INTERVAL);
		else if (mediaMode == 5)
			return st(preObj, video_url, WaxPlayService.pap, 5, sessionid, mSharpen, Config.MIRROR_INTERVAL);
		else if (mediaMode == 6)
			return st(preObj, video_url, WaxPlayService.pgp, 6, sessionid, mSharpen, Config.MIRROR_INTERVAL);
		return 0;
	}

	final void startDecoder()
	{
		if (!jniLoaded)
			return;
		if (isPlaying)
			return;
		if (dataSource == null || dataSource.startsWith("usb://"))
			return;
		if (surfaceHolder == null || surface == null)
			return;
		if (videoWidth <= 0 || videoHeight <= 0)
			return;
		try
		{
			if (mediaplayer == null)
			{
				er(-1);
				return;
			}
			layoutLock.lock();
			// The bitmap for the software draw path is allocated at the video size under the
			// layout lock.
			updateBitmap(true, videoWidth, videoHeight, false);
			layoutLock.unlock();

			int iHWDecoderFlag = 0;
			if (mediaplayer.mediaFormat == 4 || mediaplayer.mediaFormat == 5 || mediaplayer.mediaFormat == 6)
				layoutMode = 1;
			
			if (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("Allwinner") && Build.MODEL != null && Build.MODEL.equalsIgnoreCase("dolphin"))
			{
				if (hws != 0)
					timestampCorrection = true;
			}
			// A fixed list of device identifiers, or the UV-swap setting, sets the hardware flag
			// to 1 for ins.
			if (Build.MANUFACTURER != null && Build.MODEL != null)
			{
				String strDevice = Build.MANUFACTURER + ":" + Build.MODEL;
				if (strDevice.equalsIgnoreCase("benq.suzhou:benq.IFP")
						|| strDevice.equalsIgnoreCase("BenQ.suzhou:RP55X") || strDevice.equalsIgnoreCase("BenQ.suzhou:RP65X") || strDevice.equalsIgnoreCase("BenQ.suzhou:RP75X")
						|| strDevice.equalsIgnoreCase("BenQ.suzhou:RP86X") || strDevice.equalsIgnoreCase("BenQ,Inc.:RP55X") || strDevice.equalsIgnoreCase("BenQ,Inc.:RP65X")
						|| strDevice.equalsIgnoreCase("BenQ,Inc.:RP75X") || strDevice.equalsIgnoreCase("BenQ,Inc.:RP86X") || strDevice.equalsIgnoreCase("BenQ, Inc.:RP55X")
						|| strDevice.equalsIgnoreCase("BenQ, Inc.:RP65X") || strDevice.equalsIgnoreCase("BenQ, Inc.:RP75X") || strDevice.equalsIgnoreCase("BenQ, Inc.:RP86X")
						|| strDevice.equalsIgnoreCase("benq.suzhou:K4451") || strDevice.equalsIgnoreCase("EosTek(Shenzhen) Co., Ltd.:E65LX7231") || strDevice.equalsIgnoreCase("BenQ:GS1")
						|| strDevice.equalsIgnoreCase("KTC, Inc.:TV828") || WaxPlayService.VOUT_HWACCL_UVSWAP)
					iHWDecoderFlag = 1;
			}
			
			String strModel = Build.MODEL == null ? "" : Build.MODEL;
			int iDisableCaption = (WaxPlayService._config == null || !WaxPlayService._config.getVoutHwAccl()) ? 0 : 1;
			// Display size priority: later checks override earlier ones, and the screen limits
			// win. When the screen is rotated, limits of 1280x720 become 720x1280. Otherwise the
			// player's screen size is used.
			int iDisplayWidth = videoWidth;
			int iDisplayHeight = videoHeight;
			if (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("benq.suzhou") && Build.MODEL != null && Build.MODEL.equalsIgnoreCase("benq.G655"))
			{
				iDisplayWidth = 1024;
				iDisplayHeight = 768;
				sizeForced = true;
			}
			if (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("Ingenic") && Build.MODEL != null && Build.MODEL.equalsIgnoreCase("RDK")
					&& WaxPlayService.CPU_CORE < 2)
			{
				iDisplayWidth = 480;
				iDisplayHeight = 270;
				sizeForced = true;
			}
			if (Global.LIMIT_ScreenWidth > 0 && Global.LIMIT_ScreenHeight > 0)
			{
				iDisplayWidth = Global.LIMIT_ScreenWidth;
				iDisplayHeight = Global.LIMIT_ScreenHeight;
				
				int iRotation = Global.getScreenRotation(context, true);
				if (iRotation != 0)
				{
					int iTemp = iDisplayWidth;
					iDisplayWidth = iDisplayHeight;
					iDisplayHeight = iTemp;
				}
				
				sizeForced = true;
			}
			// sizeForced is never cleared here, so once set it also makes updateVideoSize treat
			// every size report as a change.
			if(!sizeForced)
			{
				if (WaxPlayService.mediaplayer != null)
					iDisplayWidth = WaxPlayer.screenWidth;
				if (WaxPlayService.mediaplayer != null)
					iDisplayHeight = WaxPlayer.screenHeight;
			}
			playLock.lock();	
			// The crop argument packs CROP_LIMIT above bit 8 and the sharpen mode in the low byte;
			// CROP_LIMIT 2 with sharpen 1 gives 513. isPlaying becomes true even if the handle is
			// 0.
			decoderHandle = ins(context, surface, WaxPlayService.man, strModel, Build.VERSION.SDK_INT, iDisplayWidth, iDisplayHeight,
					(Config.CROP_LIMIT << 8) | mSharpen, iHWDecoderFlag, iDisableCaption);
			isPlaying = true;
			if (decoderHandle != 0)
				mReceiver = preloadVideo(decoderHandle, dataSource, mediaplayer.client_id, mediaplayer.mediaFormat);
			if(mediaplayer != null && mediaplayer.mediaFormat == 5)
				WaxPlayService.send_Mirror2Prepare(mediaplayer.client_id);
			playLock.unlock();

			// shs runs outside playLock. A pause that arrived in the meantime stops the new
			// session at once with park 1.
			shs(mReceiver,pauseState);
			if (pauseState != 0)
				stopPlayback(1,false);
		}
		catch (Exception E)
		{
			;
		}
		catch (Throwable E)
		{
		}
	}

	/**
	 * Sizes whose product isn't positive are ignored. A size that differs from the view's current
	 * size drops the bitmap and queues a single MSG_SET_LAYOUT, removing any earlier one.
	 */
	final void updateVideoSize(int width, int height)
	{
		layoutLock.lock();
		if (width * height > 0)
		{
			if (width != videoWidth || height != videoHeight || sizeForced == true)
			{
				videoWidth = width;
				videoHeight = height;
				if (width != getWidth() || height != getHeight())
				{
					pendingSizeChanges++;
					updateBitmap(false, width, height, false);
					handler.removeMessages(MSG_SET_LAYOUT);
					handler.sendEmptyMessage(MSG_SET_LAYOUT);
				}
				if(mediaplayer.sDVideoView.mOnVideoSizeChangedListener != null)
					mediaplayer.sDVideoView.mOnVideoSizeChangedListener.onVideoSizeChanged(mediaplayer.sDVideoView.mMediaPlayer, width, height, 0, 0);
			}
		}
		layoutLock.unlock();
	}
	
	public void setOnCompletionListener(OnCompletionListener l)
	{
		completionListener = l;
	}
	public void setOnPreparedListener(OnPreparedListener l)
	{
		preparedListener = l;
	}
	public void setOnErrorListener(OnErrorListener l)
	{
		errorListener = l;
	}

	/**
	 * Returns 1 if at least one frame was released, 0 after only buffer or format changes or an
	 * allowed timeout, and -1 below API 16, on no result, or once retries run out. Only real
	 * output and buffer-set changes keep the loop going, because the other info codes are
	 * negative.
	 */
	final int drainOutput()
	{
		if(Build.VERSION.SDK_INT < 16)
			return -1;
		
		int result = -1;
		// 2 ms while inputs remain, else 20 ms; after a released frame the shorter timeout is
		// used.
		long ts = (availableInputs > 0) ? pollTimeoutUs : kHwDecOutTimeOutUs;
		int hint;
		do
		{
			if (Global.mDebugLevel >= 3)
				Log.i(Global.LOGTAG, "SNV[" + (mediaplayer != null ? mediaplayer.fragment_id : 0) + "]" + "dequeueOutputBuffer,timeout=" + ts);
			hint = ((MediaCodec) codec).dequeueOutputBuffer((BufferInfo) bufferInfo, ts);

			if (hint >= 0)
			{
				if (Global.mDebugLevel >= 3)
					Log.i(logTag, "SNV[" + (mediaplayer != null ? mediaplayer.fragment_id : 0) + "]" + "dequeueOutputBuffer: index = " + hint + ", size = " + ((BufferInfo) bufferInfo).size);
				retryCount = 0;
				result = 1;
				if (dumpCounter > 0)
				{
					try
					{
						ByteBuffer[] outputs = ((MediaCodec) codec).getOutputBuffers();
						File file = new File(Global.SYSPATH + String.format("/dump_%03d.yuv", dumpCounter));
						if (!file.exists())
							file.createNewFile();
						OutputStream out = new FileOutputStream(file);
						byte[] dump = new byte[((BufferInfo) bufferInfo).size];

						ByteBuffer outputBuffer = outputs[hint];
						outputBuffer.position(((BufferInfo) bufferInfo).offset);
						outputBuffer.limit(((BufferInfo) bufferInfo).offset + ((BufferInfo) bufferInfo).size);
						outputBuffer.get(dump);
						out.write(dump, 0, ((BufferInfo) bufferInfo).size);
						out.close();
						dumpCounter++;
					}
					catch (Exception E)
					{
					}
				}
				releaseOutput(hint);
				ts = pollTimeoutUs;
			}
			else if (hint == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
			{
				retryCount = 0;
				result = 0;
				// keep draining with the new buffer set
				hint = 0;
				outputBuffers = ((MediaCodec) codec).getOutputBuffers();
				ts = pollTimeoutUs;
				if (Global.mDebugLevel >= 3)
					Log.i(logTag, "SNV[" + (mediaplayer != null ? mediaplayer.fragment_id : 0) + "]" + "i/o Buffers2 = " + inputBuffers.length + "/" + outputBuffers.length);
				availableInputs = (WaxPlayService.HWDEC_FLUSH_INPUTBUFFER > 0) ? availableInputs : inputBuffers.length;
			}
			else if (hint == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
			{
				if (Global.mDebugLevel >= 3)
					Log.i(logTag, "SNV[" + (mediaplayer != null ? mediaplayer.fragment_id : 0) + "]" + "dequeueOutputBuffer: INFO_OUTPUT_FORMAT_CHANGED");
				retryCount = 0;
				result = 0;
				MediaFormat cformat = ((MediaCodec) codec).getOutputFormat();
				int width = cformat.getInteger(MediaFormat.KEY_WIDTH);
				int height = cformat.getInteger(MediaFormat.KEY_HEIGHT);
				// If the reported size differs from the hwi config size by more than 32 px in
				// either dimension, the config size is used. 1920x1088 against 1920x1080 is kept,
				// but 1280x720 becomes 1920x1080.
				if (Config.MIRROR_HWDEC_LOCK_WH)
				{
					if (Math.abs(width - configWidth) > 32 || Math.abs(height - configHeight) > 32)
					{
						width = configWidth;
						height = configHeight;
					}
				}
				vc(width, height, 1);
			}
			else if (hint == MediaCodec.INFO_TRY_AGAIN_LATER)
			{
				if (Global.mDebugLevel >= 3)
					Log.i(logTag, "SNV[" + (mediaplayer != null ? mediaplayer.fragment_id : 0) + "]" + "dequeueOutputBuffer: INFO_TRY_AGAIN_LATER");
				// Without a poll thread, 100 consecutive timeouts return -1, which putFrame turns
				// into a codec reset.
				if (!kHwDecOutputStandalone && retryCount++ >= maxRetries)
					result = -1;
				else if (result < 0)
					result = 0;
			}
		}
		while (isPlaying && codec != null && hint >= 0 && ts > 0);
		return result;
	}

	/**
	 * The sync path fetches the buffer arrays again each call and waits up to 500 ms for an input.
	 * The async path polls the free list in 2 ms sleeps. Any negative outcome clears hws and
	 * releases the codec, after which hwd returns -1 until hws is set again.
	 */
	private int putFrame(byte[] frame, int flags, long ts)
	{
		if(Build.VERSION.SDK_INT < 16)
			return -1;
		
		int hint = -1;
		long time0 = Global.mDebugLevel >= 3 ? System.currentTimeMillis() : 0;
		try
		{
			if (!asyncMode)
			{
				inputBuffers = ((MediaCodec) codec).getInputBuffers();
				outputBuffers = ((MediaCodec) codec).getOutputBuffers();
				int index = ((MediaCodec) codec).dequeueInputBuffer(inputTimeoutUs);
				if (index >= 0)
				{
					if (Global.mDebugLevel >= 3)
						Log.i(logTag, "SNV[" + (mediaplayer != null ? mediaplayer.fragment_id : 0) + "]" + "dequeueInputBuffer, index = " + index);
					queueInput(inputBuffers[index], index, frame, flags, ts);
					hint = 1;
					if (!kHwDecOutputStandalone)
						hint = drainOutput();
				}
			}
			else
			{
				long timeout = inputTimeoutUs / 1000;
				while (freeInputIndices.size() == 0 && timeout > 0)
				{
					Global.do_sleep(2);
					timeout -= 2;
				}
				if (freeInputIndices.size() > 0 && Build.VERSION.SDK_INT >= 21)
				{
					int index = freeInputIndices.removeFirst();
					queueInput(((MediaCodec) codec).getInputBuffer(index), index, frame, flags, ts);
					hint = 1;
				}
			}
		}
		catch (Exception E)
		{
		}
		if (hint < 0)
		{
			clearHwdFlag();
			restartCodec(false, null, null, 0, 0);
		}
		if (Global.mDebugLevel >= 3)
			Log.i(logTag, "SNV[" + (mediaplayer != null ? mediaplayer.fragment_id : 0) + "]" + "PutFrame[" + Global.byte2HexString(frame, 6) + " / " + frame.length + " @ "
					+ (timestampCorrection ? (lastInputTime - timeOffset) : ts) + "], ret = " + hint + " in " + (System.currentTimeMillis() - time0) + " ms");
		return hint;
	}

	/**
	 * The buffer is always handed back to the codec, but it is rendered only if playback
	 * continues, the surface and size settle within 2 s, and the player reports playing. svd runs
	 * once per startPlayback, on the first output.
	 */
	void releaseOutput(int index)
	{
		if(Build.VERSION.SDK_INT < 16)
			return;
		
		boolean render = (surface != null);
		if (!decoderPrimed)
		{
			decoderPrimed = true;
			svd(this.mReceiver);
		}
		final int timeout = 2000;
		int ticks = timeout;
		while (isPlaying && (surfaceHolder == null || pendingSizeChanges > 0) && ticks > 0)
		{
			Global.do_sleep(10);
			ticks -= 10;
		}
		if (!isPlaying || ticks <= 0)
			render = false;
		if (mediaplayer == null || !mediaplayer.is_Playing())
			render = false;
		layoutLock.lock();
		try
		{
			// The timestamp variant renders the buffer whatever render holds.
			if (!renderDropFrames)
				((MediaCodec) codec).releaseOutputBuffer(index, render);
			else
				((MediaCodec) codec).releaseOutputBuffer(index, System.nanoTime() + 50);
		}
		catch (Exception E)
		{
		}
		layoutLock.unlock();
		if (!firstFrameShown)
		{
			Log.i(logTag, "SNV[" + (mediaplayer != null ? mediaplayer.fragment_id : 0) + "]" + "onFrameDisplayed...");
			firstFrameShown = true;
			if (dataSource != null && dataSource.startsWith("usb://") && preparedListener != null)
				preparedListener.onPrepared(-1, "USB");
		}
	}

	/**
	 * Gaps larger than the threshold are folded into timeOffset so only 15 units remain. With last
	 * 1000 and ts 2000, the offset rises by 985 and pts is 1015; the next ts of 2033 gives 1048.
	 * The timestamp is multiplied by 1000 when queued.
	 */
	private void queueInput(ByteBuffer inputBuffer, int index, byte[] frame, int flags, long ts)
	{
		if(Build.VERSION.SDK_INT < 16)
			return;
		
		long pts = ts;
		if (timestampCorrection)
		{
			long delta = pts - lastInputTime;
			if (delta > jitterThresholdUs)
				timeOffset += (delta - jitterStepUs);
			pts -= timeOffset;
			
			lastInputTime = ts;
		}

		// A frame larger than the buffer capacity (1 MiB requested) throws on put, and putFrame's
		// catch then resets the codec.
		inputBuffer.clear();
		inputBuffer.put(frame);
		((MediaCodec) codec).queueInputBuffer(index, 0, frame.length, pts * 1000L, flags);
	}

	/**
	 * hws is cleared first, so this teardown is not followed by a rebuild.
	 */
	private void resetState()
	{
		hws = 0;
		restartCodec(false, null, null, 0, 0);
	}

	/** The hardware decoder's stream ended: the session continues in software. */
	void stopSessionOnEof()
	{
		resetState();
	}

	/** The codec drawing on a surface that goes away is released with it. */
	void onSurfaceDestroyed()
	{
		restartCodec(false, null, null, 0, 0);
	}

	private void clearHwdFlag()
	{
		hws = 0;
	}

	/**
	 * Always tears down the current codec first. A new one is built only when flush is true and
	 * hws is nonzero. Any type other than vp9, vp8 or h265, null included, becomes AVC.
	 */
	private void restartCodec(boolean flush, String codecType, byte[] buffer, int width, int height)
	{
		if(Build.VERSION.SDK_INT < 16)
			return;
		
		sessionCount++;
		if (kHwDecOutputStandalone)
			Global.do_sleep((int) (kHwDecOutTimeOutUs / 1000) * 2);
		try
		{
			if (codec != null)
			{
				((MediaCodec) codec).stop();
				((MediaCodec) codec).release();
			}
		}
		catch (Exception E)
		{
		}
		codec = null;
		bufferInfo = null;
		inputBuffers = null;
		outputBuffers = null;
		freeInputIndices.clear();
		retryCount = 0;
		inputFlushed = false;
		firstFrameShown = false;
		availableInputs = 1;
		if (hws == 0)
			return;
		if (!flush)
			return;
		boolean alike = codecType != null;
		String codecMime = alike && codecType.equals("vp9") ? "video/x-vnd.on2.vp9" : (alike && codecType.equals("vp8") ? "video/x-vnd.on2.vp8" : (alike && codecType.equals("h265") ? "video/hevc" : "video/avc"));
		int w = (width > 0) ? width : videoWidth;
		int h = (height > 0) ? height : videoHeight;
		int minLevel = 0;
		int level = decoderLevel;
		// For example, at level 2 on API 30 or later both low-latency keys are set. If that
		// attempt throws, level 1 sets only "lowlatency", and level 0 sets neither; a failure at
		// level 0 clears hws.
		while (level >= minLevel)
		{
			try
			{
				MediaFormat format = MediaFormat.createVideoFormat(codecMime, w, h);
				format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 1024);
				try
				{
				    if(level >= 2 && Build.VERSION.SDK_INT >= 30 && !WaxPlayService.man.equals("OCEANWING"))
						format.setInteger("low-latency", 1);
				    if(level > 0 && !WaxPlayService.man.equals("OCEANWING"))
				    	format.setInteger("lowlatency", 1);
				    if (renderDropFrames)
				    	format.setInteger("codec-mirroring", 1);
				}
				catch(Exception E){}
				codec = MediaCodec.createDecoderByType(codecMime);
				if (codec != null)
				{
					// The callback has to be set before configure for MediaCodec to run in async
					// mode.
					if (asyncMode && Build.VERSION.SDK_INT >= 21)
						((MediaCodec) codec).setCallback(new CodecCallback(this));
					((MediaCodec) codec).configure(format, surface, null, 0);
					((MediaCodec) codec).start();
					if (!asyncMode)
					{
						bufferInfo = new BufferInfo();
						inputBuffers = ((MediaCodec) codec).getInputBuffers();
						outputBuffers = ((MediaCodec) codec).getOutputBuffers();
						Log.i(logTag, "SNV[" + (mediaplayer != null ? mediaplayer.fragment_id : 0) + "]" + "i/o Buffers = " + inputBuffers.length + "/" + outputBuffers.length + " for " + level);
						availableInputs = (WaxPlayService.HWDEC_FLUSH_INPUTBUFFER > 0) ? availableInputs : inputBuffers.length;
						if(kHwDecOutputStandalone)
						{
							new PlaybackPollThread(this, sessionCount).start();
						}
					}
				}
				decoderLevel = level;
				break;
			}
			catch (Exception E)
			{
				// The recursive call has flush false, so it only tears down and counts a session.
				restartCodec(false, null, null, 0, 0);
				if (level == 0)
					clearHwdFlag();
				level--;
			}
		}
		// The config bytes are queued as codec-config data with timestamp 0 after a successful
		// build.
		if (codec != null && buffer != null && buffer.length > 0)
			putFrame(buffer, MediaCodec.BUFFER_FLAG_CODEC_CONFIG, 0);
	}

	/**
	 * Returns -1 when hws is 0 or the frame is null, and 0 when no codec could be built.
	 */
	private int hwd(byte[] frame, long ts, int flags)
	{
		if (hws == 0)
		{
			return -1;
		}
		if (frame == null)
			return -1;

		writeDump(frame);
		// The codec is created lazily, of the type hwi was given. The config saved by hwi is
		// preferred so a torn-down codec can be rebuilt; otherwise the current frame itself is
		// passed as config data.
		if (codec == null)
		{
			if (savedConfig != null)
				restartCodec(true, configType, savedConfig, configWidth, configHeight);
			else
				restartCodec(true, configType, frame, videoWidth, videoHeight);
		}
		int hint = 0;
		try
		{
			if (codec != null)
			{
				if (!inputFlushed)
				{
					// Once per codec, the same frame is queued inputs + outputs - 1 times with
					// rising timestamps. With 4 inputs and 6 outputs that is 9 copies at ts to
					// ts+8, and the real frame then goes in at ts+9.
					if (WaxPlayService.HWDEC_FLUSH_INPUTBUFFER > 0)
					{
						int buffers = inputBuffers.length + outputBuffers.length - 1;
						Log.i(logTag, "SNV[" + (mediaplayer != null ? mediaplayer.fragment_id : 0) + "]" + "Flush Buffers = " + buffers);
						while (isPlaying && buffers-- > 0)
						{
							putFrame(frame, 0, ts++);
							Global.do_sleep(WaxPlayService.HWDEC_FLUSH_INPUTBUFFER);
						}
					}
					inputFlushed = true;
				}
				hint = putFrame(frame, 0, ts);
			}
		}
		catch (Exception E)
		{
		}
		// Never drops below 0; at 0 drainOutput switches to the longer timeout.
		if (availableInputs > 0)
			availableInputs--;
		return hint;
	}

	/**
	 * The config is copied so a rebuild in hwd still has it if the caller reuses the array; an
	 * empty config leaves the earlier saved one in place. The timestamp correction restarts from
	 * 0.
	 */
	private void hwi(String codecType, byte[] config, int width, int height, int flags)
	{
		configType = codecType;
		restartCodec(true, codecType, config, width, height);
		if (config != null && config.length > 0)
		{
			savedConfig = new byte[config.length];
			System.arraycopy(config, 0, savedConfig, 0, config.length);
			configWidth = width;
			configHeight = height;
			writeDump(config);
		}
		lastInputTime = 0;
		timeOffset = 0;
	}

	/**
	 * Same 2 s wait as in releaseOutput; returns false if playback stopped or the wait ran out.
	 */
	private boolean waitForReady()
	{
		final int timeout = 2000;
		int ticks = timeout;
		while (isPlaying && (surfaceHolder == null || pendingSizeChanges > 0) && ticks > 0)
		{
			Global.do_sleep(10);
			ticks -= 10;
		}
		if (!isPlaying || ticks <= 0)
			return false;
		return true;
	}

	/**
	 * Rotations from 0 to 360 inclusive are accepted. The counter rises before posting, so
	 * releaseOutput holds frames until the rotation has been handled.
	 */
	private void rc(int rotation)
	{
		if (rotation < 0 || rotation > 360)
			return;

		Message msg = Message.obtain();
		msg.arg1 = rotation;
		msg.what = MSG_SET_ROTATION;
		
	    pendingSizeChanges++;
		handler.sendMessage(msg);
	}

	/**
	 * With hardware output enabled in the config and force nonzero, it blocks until the surface
	 * and size are ready. A pending resume posts one MSG_RESUME_LAYOUT 500 ms later.
	 */
	final void vc(int width, int height, int force)
	{
		updateVideoSize(width, height);
		if (WaxPlayService._config != null && WaxPlayService._config.getVoutHwAccl() && force != 0)
			waitForReady();
		int idelay = 0;
		if (resumePending)
		{
			idelay = 500;
			handler.sendEmptyMessageDelayed(MSG_RESUME_LAYOUT, idelay);
			resumePending = false;
		}
	}

	private void cp(int what)
	{
		if (completionListener != null)
			completionListener.onCompletion(what);
	}

	/**
	 * For media format 5 the start is also reported to WaxPlayService. The delayed reset is armed
	 * only when both Config values are positive, and an immediate reset is always posted.
	 */
	private void pp(int what, String extra)
	{
		if (preparedListener != null)
			preparedListener.onPrepared(what, extra);
		if (mediaplayer != null && mediaplayer.mediaFormat == 5)
			WaxPlayService.send_Mirror2Start(mediaplayer.client_id);
		if (Config.MIRROR_RESETLAYOUT_OFFSET > 0 && Config.MIRROR_RESETLAYOUT_DELAY > 0)
		{
			pendingLayoutReset = true;
			layoutResetOffset = Config.MIRROR_RESETLAYOUT_OFFSET;
		}
		resetScreenLayout(0);
	}

	/**
	 * The position layout message is posted once, 100 ms after the position first reaches 1000
	 * while armed.
	 */
	private void inf(int pos)
	{
		currentPos = pos;
		if (pendingLayoutReset && pos >= 1000)
		{
			handler.sendEmptyMessageDelayed(MSG_POSITION_LAYOUT, 100);
			pendingLayoutReset = false;
		}
	}

	private void er(int what)
	{
		if (errorListener != null)
			errorListener.onError(what);
	}

	/**
	 * Software draw path: waits for readiness, releases any hardware codec, then copies da into
	 * mBitmap and draws it into displayRect. da must hold at least width × height × 4 bytes (2 for
	 * RGB_565), 3,686,400 for 1280x720 ARGB; otherwise the copy throws and the frame is skipped.
	 */
	final void us(int quality)
	{
		if (!waitForReady())
			return;
		if (mediaplayer != null && mediaplayer.is_Playing())
		{
			if(codec != null)
			{
				restartCodec(false, null, null, 0, 0);
			}
			layoutLock.lock();		
			if (pauseState != 0)
			{
				layoutLock.unlock();
				return;
			}
			try
			{
				ByteBuffer buffer = ByteBuffer.wrap(da);
				if (buffer != null && mBitmap != null)
				{
					mBitmap.copyPixelsFromBuffer(buffer);
					Canvas canvas = surfaceHolder.lockCanvas(displayRect);
					if (canvas != null)
					{
						if (dumpCounter > 0)
						{
							File file = new File(WaxPlayService.ssp + String.format("/dump_%03d.png", dumpCounter));
							BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
							mBitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
							stream.close();
							dumpCounter++;
						}
						canvas.drawBitmap(mBitmap, 0, 0, null);
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
			catch (Exception E)
			{
			}
			catch (Throwable E)
			{
			}
			layoutLock.unlock();
		}
	}

	/**
	 * With locked true, tryLock is used, and if another thread holds the lock the work goes ahead
	 * without it. The old bitmap is always recycled; a new one is made only for save with a
	 * positive size.
	 */
	final void updateBitmap(boolean save, int width, int height, boolean locked)
	{
		if (locked)
			locked = layoutLock.tryLock();
		try
		{
			if (mBitmap != null && !mBitmap.isRecycled())
				mBitmap.recycle();
		}
		catch (Exception E)
		{
		}
		da = null;
		mBitmap = null;
		displayRect = null;
		if (save && width > 0 && height > 0)
		{
			if (displayRect == null)
				displayRect = new Rect(0, 0, width, height);
			if (mSharpen>0)
				mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			else
				mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Log.i(logTag, "SNV[" + (mediaplayer != null ? mediaplayer.fragment_id : 0) + "]" + "DisplayRect changed to " + width + " x " + height);
		}
		if (locked)
			layoutLock.unlock();
	}

	public interface OnCompletionListener
	{
		void onCompletion(int what);
	}

	/**
	 * er ignores the boolean that onError returns.
	 */
	public interface OnErrorListener
	{
		boolean onError(int what);
	}

	public interface OnPreparedListener
	{
		void onPrepared(int what, String err_msg);
	}
}
