/*
 * Hosts video playback in a ViewGroup whose one child is a TextureView or, failing that, a
 * SurfaceView, picked in initVideoView by a config flag. When the attached WaxPlayer2 has
 * mediaFormat 4, 5 or 6, most calls go to its sDNativeView and the local player is left alone.
 * Otherwise setVideoPath and setVideoURI lead to openVideo, which builds and configures an
 * IjkMediaPlayer, hooks up the internal listeners and prepares it asynchronously. mCurrentState
 * and mTargetState track the lifecycle, and isInPlaybackState uses them to gate start, pause, seek
 * and queries. suspend releases the player but keeps the URI so resume can reopen it; release and
 * stopPlayback free it.
 */
package com.evmenex.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import com.evmenex.airplaydmr.WaxPlayService;
import com.evmenex.droidsender.delegate.Global;
import com.evmenex.ui.WaxPlayer2;
import com.evmenex.utils.Config;

import java.io.IOException;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@SuppressLint("NewApi") public class SDVideoView extends ViewGroup	
{
	/**
	 * Set only by the three-argument constructor, which the two-argument one reaches with style 0;
	 * the one-argument constructor leaves these at null and 0.
	 */
	public AttributeSet savedViewAttrs = null;
	public int savedViewStyle = 0;
	private static final String LOG_TAG = "_ADJNI_";
	public WaxPlayer2 mediaplayer = null;
	/**
	 * Lifecycle values for mCurrentState and mTargetState; isInPlaybackState treats every value
	 * except ERROR, IDLE and PREPARING as ready.
	 */
	private static final int STATE_ERROR              = -1;
	private static final int STATE_IDLE               = 0;
	private static final int STATE_PREPARING          = 1;
	private static final int STATE_PREPARED           = 2;
	private static final int STATE_PLAYING            = 3;
	private static final int STATE_PAUSED             = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;
	private static final int STATE_PENDING_RESUME     = 6;
	private static final int STATE_RESUMED            = 7;
	private static final int STATE_SUSPENDED          = 8;
	/**
	 * mCurrentState is what the player is doing now; mTargetState records what callers asked for,
	 * so start or pause before preparation still leaves the wish recorded.
	 */
	int mCurrentState = STATE_IDLE;
	int mTargetState  = STATE_IDLE;
	int mVideoWidth;
	int mVideoHeight;
	int mVideoRotation;
	int mSurfaceWidth;
	int mSurfaceHeight;
	int mBufferPercentage;
	/**
	 * A value at or below 0.01 makes setVideoLayout use the video's own ratio instead.
	 */
	float mRequestedAspectRatio = 0.0f;
	/**
	 * Recomputed from the player's video size on each setVideoLayout call and returned by
	 * getVideoAspectRatio for the local player; it stays 1.0 until the first call.
	 */
	float mVideoAspectRatio = 1.0f;
	int mVideoLayout = 2;    //Default value is VIDEO_LAYOUT_STRETCH
	public static final int VIDEO_LAYOUT_ORIGIN = 0;
	public static final int VIDEO_LAYOUT_SCALE = 1;
	public static final int VIDEO_LAYOUT_STRETCH = 2;
	public static final int VIDEO_LAYOUT_ZOOM = 3;
	/**
	 * openVideo gives the player the holder when one is set and falls back to mSurface otherwise.
	 */
	SurfaceHolder mSurfaceHolder = null;
	Surface mSurface = null;
	/**
	 * Typed as Object and cast to TextureView at each use; it is null when the SurfaceView child
	 * is used instead.
	 */
	public Object mTextureView = null;
	public SurfaceView mSurfaceView = null;
	public IMediaPlayer mMediaPlayer = null;
	MediaController mMediaController = null;
	IMediaPlayer.OnCompletionListener      mOnCompletionListener = null;
	IMediaPlayer.OnPreparedListener        mOnPreparedListener = null;
	public IMediaPlayer.OnVideoSizeChangedListener  mOnVideoSizeChangedListener = null;
	IMediaPlayer.OnErrorListener           mOnErrorListener = null;
	IMediaPlayer.OnSeekCompleteListener    mOnSeekCompleteListener = null;
	IMediaPlayer.OnInfoListener            mOnInfoListener = null;
	IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = null;
	IMediaPlayer.OnTimedTextListener       mOnTimedTextListener = null;
	/**
	 * Cached by getDuration once positive; -1 means not known yet.
	 */
	long mDuration;
	/**
	 * Seek position held while the player is not ready; setVideoURI resets it to 0 and a seek in
	 * playback state clears it.
	 */
	long mSeekWhenPrepared;
	private Uri mUri = null;
	private Context mContext = null;
	private boolean mCanPause = true;
	private boolean mCanSeekBackward = true;
	private boolean mCanSeekForward = true;
	private String mUserAgent = null;
	/**
	 * Volatile so the polling loop in release sees the change made from the release thread.
	 */
	volatile boolean mReleaseDone = true;
	
	public SDVideoView(Context context)
	{
		super(context);
		initVideoView(context);
	}

	public SDVideoView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	@SuppressLint("NewApi")
    public SDVideoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initVideoView(context);
		savedViewAttrs = attrs;
		savedViewStyle = defStyle;
	}

	/**
	 * Gives every child the full bounds of this view, so the child's size always follows this
	 * view's own layout params, which setVideoLayout sets.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
	{
		final int count = getChildCount();
		for (int i = 0; i < count; i++) 
		{
			final View child = getChildAt(i);
			child.layout(0, 0, right - left, bottom - top);
		}
	}

    /**
     * Applies a layout mode and aspect ratio: for a TextureView child it scales the view, for a
     * SurfaceView child it resizes this view's layout params. The mode and ratio are stored at the
     * end whatever happens, so later calls reuse them.
     */
    public void setVideoLayout(int layout, float aspectRatio)
    {
		if(mediaplayer!=null && (mediaplayer.mediaFormat==4 || mediaplayer.mediaFormat==5 || mediaplayer.mediaFormat==6) )
		{
			// In the native-format path, nothing happens when no native view exists yet.
			if(mediaplayer.sDNativeView==null) return;
			mediaplayer.sDNativeView.setVideoLayout(layout,aspectRatio);
			return;
		}
		
		// Kept because the stretch rule below may change layout; the caller's choice, not the
		// forced one, is what gets stored.
		int requestedLayout = layout;
    	try
    	{
	        LayoutParams lp = getLayoutParams();
	        DisplayMetrics disp = mContext.getResources().getDisplayMetrics();
	        int windowWidth = disp.widthPixels, windowHeight = disp.heightPixels;
	        // The display metrics are overridden by the owner's screen size, so mediaplayer must
	        // be non-null here; if it is null the exception is swallowed and only the stored mode
	        // and ratio change.
	        windowWidth = mediaplayer.screenWidth; windowHeight = mediaplayer.screenHeight;
	        float windowRatio = windowWidth / (float) windowHeight;
	        mVideoAspectRatio = mMediaPlayer.getVideoWidth() / (float) mMediaPlayer.getVideoHeight();
	        float videoRatio = aspectRatio <= 0.01f ? mVideoAspectRatio : aspectRatio;
	        if(Config.LANDSCAPE_MODE==-1)
	        {
		        // Example: a 1920x1080 window (1.778) and a 16:10 video (1.6) differ by 0.178, so
		        // the layout becomes stretch; a 4:3 video (1.333) differs by 0.444 and keeps the
		        // requested mode.
		        if(Math.abs(windowRatio-videoRatio)<0.3f) // ratio close to the window's: stretch
		        	layout=VIDEO_LAYOUT_STRETCH;
	        }

	        // The surface buffer size follows the decoded video size and is applied to the
	        // SurfaceView's holder further down.
	        mSurfaceWidth = mVideoWidth;
	        mSurfaceHeight = mVideoHeight;

	        if(mTextureView!=null)
	        {
	        	// For 90 or 270 degree video the scales are set before setRotation turns the view;
	        	// example for stretch with a 1.778 window: scaleX 0.5625 and scaleY 1.778.
	        	if(mVideoRotation==90 || mVideoRotation==270)
	        	{
		        	if(layout== VIDEO_LAYOUT_STRETCH)
		        	{
		            	((TextureView)mTextureView).setScaleX(1.00001f/windowRatio);
		            	((TextureView)mTextureView).setScaleY(windowRatio);
		        	}
		        	else if(layout== VIDEO_LAYOUT_SCALE)
		        	{
		            	((TextureView)mTextureView).setScaleX(1.00001f/windowRatio);
		            	((TextureView)mTextureView).setScaleY(1.00001f/videoRatio);
		        	}        		
	        	}	
	        	else
	        	{
		        	if(layout== VIDEO_LAYOUT_STRETCH)
		        	{
		            	((TextureView)mTextureView).setScaleX(1.00001f);
		            	((TextureView)mTextureView).setScaleY(1.00001f);
		        	}
		        	else if(layout== VIDEO_LAYOUT_SCALE)
			        {
						// Letterboxing by scale. Example: a 1.778 window with 1.333 video gives
						// scaleX 0.75 and scaleY about 1, so bars appear left and right; a 2.0
						// video would instead give scaleY 0.889.
						if (windowRatio <= videoRatio) 
						{
			            	((TextureView)mTextureView).setScaleX(1.00001f);
			            	((TextureView)mTextureView).setScaleY(windowRatio/videoRatio);
						} 
						else if(windowRatio > videoRatio)
						{
			            	((TextureView)mTextureView).setScaleX(videoRatio/windowRatio);
			            	((TextureView)mTextureView).setScaleY(1.00001f);
						}
			        }
	        	}	
	        }  
	        else
	        {
		        switch (layout) 
		        {
		            // Zoom fills the window in both directions and overflows on one. Example: a
		            // 1920x1080 window with 4:3 video gives width 1920 and height 1440.
		            case VIDEO_LAYOUT_ZOOM:
						if (windowRatio > videoRatio) 
						{
		                    lp.width = windowWidth;
						}
						else
						{
		                    lp.width = (int) (videoRatio * windowHeight);
						}

		            	if (windowRatio < videoRatio) 
						{
		                    lp.height = windowHeight;
						} 
						else 
						{
		                    lp.height = (int) (windowWidth / videoRatio);
						}

		                break;
		            case VIDEO_LAYOUT_ORIGIN:
		            	// Native size is used only when the video is smaller than the window in
		            	// both dimensions; otherwise control falls through into the scale and
		            	// stretch handling.
		            	if (mSurfaceWidth < windowWidth && mSurfaceHeight < windowHeight )
			            {
			                lp.width = (int) (mSurfaceHeight * videoRatio);
			                lp.height = mSurfaceHeight;
			                break;
			            }                
		            case VIDEO_LAYOUT_STRETCH:
		            case VIDEO_LAYOUT_SCALE:
		            default:
		                // Stretch always takes the full window. Scale fits the limiting side: a
		                // 1920x1080 window with 4:3 video gives 1440x1080.
		                lp.width = (layout== VIDEO_LAYOUT_STRETCH || windowRatio < videoRatio) ? windowWidth : (int) (videoRatio * windowHeight);
		                lp.height = (layout== VIDEO_LAYOUT_STRETCH || windowRatio > videoRatio) ? windowHeight : (int) (windowWidth / videoRatio);
		                break;
		        }
		
		        setLayoutParams(lp);
	        }
	        if (mSurfaceView != null) 
	        	mSurfaceView.getHolder().setFixedSize(mSurfaceWidth, mSurfaceHeight);
	        
	        if (mTextureView != null)
	        {
	            ((TextureView)mTextureView).setRotation(mVideoRotation);
	        }
	
	        invalidate();
	        
	        // The owner's fragment id only tags the log line and is 0 when there is no owner.
	        int iid = 0;
	        if(mediaplayer!=null) iid = mediaplayer.fragment_id;
	        Log.i(LOG_TAG, "SVV["+iid+"]"+"VIDEO: "+mVideoWidth+"x"+mVideoHeight+"x"+mVideoAspectRatio+" Surface: "+mSurfaceWidth+"x"+mSurfaceHeight+" LP: "+lp.width+"x"+lp.height+" Window: "+windowWidth+"x"+windowHeight+"x"+windowRatio);
        }
    	catch(Exception ex)
    	{
    	}
		mVideoLayout = requestedLayout;
		mRequestedAspectRatio = aspectRatio;
    }


    /**
     * Stores the new TextureView in mTextureView and sizes it to match the parent.
     */
    private View createTextureView(Context context)
    {
    	mTextureView = new VideoTextureView(this, context);
    	LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	((TextureView)mTextureView).setLayoutParams(lp);
    	return (View)mTextureView;
    }

    /**
     * Stores the new SurfaceView in mSurfaceView and sizes it to match the parent.
     */
    private View createSurfaceView(Context context)
    {
    	mSurfaceView = new VideoSurfaceView(this, context);
    	LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	mSurfaceView.setLayoutParams(lp);
        return mSurfaceView;
    }
    
    /**
     * Resets size, rotation and layout state and adds the drawing child only when none exists yet,
     * so openVideo can call it again without adding a second child.
     */
    private void initVideoView(Context context)
    {
        mContext = context;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mVideoRotation = 0;
        mSurfaceWidth = 0;
        mSurfaceHeight = 0;
    	mRequestedAspectRatio = 0.0f;
        mVideoLayout = 2;		//default VIDEO_LAYOUT_STRETCH
    	// A TextureView is tried only when the config flag equals 1; if its creation throws,
    	// mTextureView stays null and the SurfaceView branch below runs instead.
    	if (mTextureView == null && Config.TEXTUREVIEW_CHECKED==1) 
    	{
            try 
            {
    			addView(createTextureView(mContext));
    			((TextureView)mTextureView).setSurfaceTextureListener(new SdTextureListener(this));
            } 
    		catch (Exception ex)
            {
            	ex.printStackTrace();
            }
    	}
    	
        if (mTextureView == null && mSurfaceView==null)
        {
            addView(createSurfaceView(mContext));
            mSurfaceView.getHolder().addCallback(new SdSurfaceCallback(this));
        }
        
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mCurrentState = STATE_IDLE;
        mTargetState  = STATE_IDLE;
        // Hardware volume keys then control the music stream while this activity is in front.
        if (context instanceof Activity) ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * True only when a Surface has been stored and still reports itself valid.
     */
    public boolean isValid()
    {
        return mSurface != null && mSurface.isValid();
    }

    /**
     * In the native-format path the states are marked playing right away, because no local player
     * goes through preparation.
     */
    synchronized public void setVideoPath(String path)
    {
		if(mediaplayer!=null && (mediaplayer.mediaFormat==4 || mediaplayer.mediaFormat==5 || mediaplayer.mediaFormat==6) )
		{
			if(mediaplayer.sDNativeView==null) return;
			mediaplayer.sDNativeView.startPlayback(path);
			mCurrentState = STATE_PLAYING;
			mTargetState = STATE_PLAYING;
			return;
		}
		setVideoURI(Uri.parse(path));
    }

    /**
     * Clears any pending seek, since it belonged to the previous media, before opening the new
     * URI.
     */
    public void setVideoURI(Uri uri)
    {
        mUri = uri;
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }
    
    /**
     * Returns -1 unless the format is native, remote control is enabled and a native view exists;
     * otherwise it returns the native view's result.
     */
    public int putMiceEvent(int mice_event_mode, int mice_old_x, int mice_old_y, int mice_new_x, int mice_new_y)
    {
		if(mediaplayer!=null && (mediaplayer.mediaFormat==4 || mediaplayer.mediaFormat==5 || mediaplayer.mediaFormat==6) )
		{
			if(!WaxPlayService.ENABLE_REMOTECONTROL) return -1;
			if(mediaplayer.sDNativeView==null) return -1;
			return mediaplayer.sDNativeView.pm(mediaplayer.sDNativeView.mReceiver, mice_event_mode, mice_old_x, mice_old_y, mice_new_x, mice_new_y);
		}
		return -1;
    }

    /**
     * Same gating as putMiceEvent: -1 unless the format is native, remote control is enabled and a
     * native view exists.
     */
    public int putKeyEvent(int key_mode, int key_char)
    {
		if(mediaplayer!=null && (mediaplayer.mediaFormat==4 || mediaplayer.mediaFormat==5 || mediaplayer.mediaFormat==6) )
		{
			if(!WaxPlayService.ENABLE_REMOTECONTROL) return -1;
			if(mediaplayer.sDNativeView==null) return -1;
			return mediaplayer.sDNativeView.pk(mediaplayer.sDNativeView.mReceiver, key_mode, key_char);
		}
		return -1;
    }

    public void setUserAgent(String userAgent)
    {
    	mUserAgent = userAgent;
    }
    
    /**
     * Fully stops the local player and forgets the URI; mode is used only in the native-format
     * path.
     */
    synchronized public void stopPlayback(int mode)
    {
		if(mediaplayer!=null && (mediaplayer.mediaFormat==4 || mediaplayer.mediaFormat==5 || mediaplayer.mediaFormat==6) )
		{
			mCurrentState = STATE_IDLE;
			mTargetState = STATE_IDLE;
			if(mediaplayer.sDNativeView==null) return;
			mediaplayer.sDNativeView.stopPlayback(mode,false);
			return;
		}

    	mHandler.removeMessages(MSG_HIDE_CONTROLLER);
        if (mMediaPlayer != null)
        {
            mCurrentState = STATE_IDLE;
            mTargetState  = STATE_IDLE;
            // stop and release each have their own try, so a failing stop still lets release run.
            try
            {
	            mMediaPlayer.stop();
            }
            catch(Exception ex)
            {
            	ex.printStackTrace();
            }
            try
            {
                mMediaPlayer.release();
            }
            catch(Exception ex)
            {
            	ex.printStackTrace();
            }
            mMediaPlayer = null;
        }
        mUri = null;
    }

    /**
     * Opens mUri in a new IjkMediaPlayer. It needs a URI and either an owner whose inBackground
     * equals 2, or a surface with sDVideoViewEnabled set; otherwise it returns without doing
     * anything.
     */
    @SuppressWarnings("deprecation")
	final void openVideo()
    {
		if(mediaplayer!=null && (mediaplayer.mediaFormat==4 || mediaplayer.mediaFormat==5 || mediaplayer.mediaFormat==6) ) return;
        if ( (mUri == null || mediaplayer==null || mediaplayer.inBackground!=2) && (mUri == null || mSurface==null || WaxPlayer2.sDVideoViewEnabled==false) ) 
        	return;
        // The view's state starts again; the layout chosen for it stays.
        int layout = mVideoLayout;
        // initVideoView resets the layout fields, so they are saved here and put back afterwards.
        float aspectRatio = mRequestedAspectRatio;
        initVideoView(mContext);
        mVideoLayout = layout;
        mRequestedAspectRatio = aspectRatio;

        try
        {
			// Asks a music player to pause before playback starts; any failure to send is ignored.
			Intent i = new Intent("com.android.music.musicservicecommand");
			i.putExtra("command", "pause");
			// On API 26 and up, with target SDK 26 or higher, implicit broadcasts no longer reach
			// manifest-declared receivers, so the pause command is addressed to the music app's
			// package.
			if(Build.VERSION.SDK_INT >= 26 && mContext.getApplicationInfo().targetSdkVersion >= 26 ) 
			{
				i.setPackage("com.google.android.music");
			}
       		mContext.sendBroadcast(i);
		}
		catch (Exception e1) 
		{
		}
        
        // Passing false keeps mTargetState and mUri, which the new player still needs.
        release(false);
        try
        {
        	// -1 makes getDuration query the new player instead of returning a stale cached value.
        	mDuration = -1;
        	mBufferPercentage = 0;
			IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
			if(WaxPlayService.ijkPlayer_debug!=0) IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);
			else if(Global.mDebugLevel>=2) IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_FATAL);
			else IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);

			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "app_work_directory", WaxPlayService.ssp);
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);        
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 16);
			// Frame dropping defaults to 8 and is lowered to 2 with at least four cores, or 4 with
			// two or three, but only when the preloader flag is set.
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 8);
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "subtitle", 1);
			if(WaxPlayService.preloaderLoaded)
			{
				if(WaxPlayService.CPU_CORE>=4) ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 2);
				else if(WaxPlayService.CPU_CORE>=2) ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 4);
			}
			
			// Hardware decoding is switched off only for an owner that disables it; with no owner
			// at all it stays on.
			if(mediaplayer!=null && !mediaplayer.vitamioHwdecEnable)
			{
				ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 0);				
			}
			else
			{
				ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1);				
				ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
				ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
			}

			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
			// With start-on-prepared the player starts by itself once preparation finishes.
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
			if(mUserAgent != null ) ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", mUserAgent);
			
			if(WaxPlayService._config!=null)
			{
				// The buffering delay is set only when the config object exists, the duration is
				// positive and the owner's mediaFormat is 1.
				if(Config.MP_BUFFERDURATION>0 && mediaplayer!=null && mediaplayer.mediaFormat==1)
					ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "buffering_delay", Integer.toString(Config.MP_BUFFERDURATION));
			}
			
			if(WaxPlayService.ijkPlayer_debug!=0) ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "debug_message_all", "1");
			else ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "debug_message_all", "0");
			if(Config.PCM_REVERSE_ENDIAN==1) ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "pcm_reverse_endian", "1");

			String scheme = mUri.getScheme();
			// The player is stored and its listeners attached before setDataSource, so callbacks
			// from preparation reach the internal listeners.
			mMediaPlayer = ijkMediaPlayer;
            mMediaPlayer.setOnPreparedListener(mInternalPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mInternalVideoSizeListener);
            mMediaPlayer.setOnVideoRotateListener(mInternalVideoRotateListener);
            mMediaPlayer.setOnCompletionListener(mInternalCompletionListener);
            mMediaPlayer.setOnErrorListener(mInternalErrorListener);
            mMediaPlayer.setOnBufferingUpdateListener(mInternalBufferingUpdateListener);
            mMediaPlayer.setOnInfoListener(mInternalInfoListener);
            mMediaPlayer.setOnSeekCompleteListener(mInternalSeekCompleteListener);
            mMediaPlayer.setOnTimedTextListener(mInternalTimedTextListener);
            mMediaPlayer.setDataSource(mUri.toString());
            // A SurfaceHolder wins over a bare Surface; with neither, the player is prepared with
            // no display attached.
            if (mSurfaceHolder != null)
            {
            	mMediaPlayer.setDisplay(mSurfaceHolder);
                mMediaPlayer.setScreenOnWhilePlaying(true);
            }
            else if (mSurface != null)
            {
                mMediaPlayer.setSurface(mSurface);
                if (mTextureView != null)
                    ((TextureView)mTextureView).setKeepScreenOn(true);
            }
            mMediaPlayer.prepareAsync();
            // The state becomes PREPARING only after prepareAsync returns without throwing.
            mCurrentState = STATE_PREPARING;
        } 
        catch (IOException ex) 
        {
            mCurrentState = STATE_ERROR;
            mTargetState  = STATE_ERROR;
            // mMediaPlayer may still be null here if the failure came before the player was
            // stored.
            mInternalErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } 
        catch (IllegalArgumentException ex) 
        {
            mCurrentState = STATE_ERROR;
            mTargetState  = STATE_ERROR;
            mInternalErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        catch (UnsatisfiedLinkError ex) 
        {
            // A native library load failure only prints the trace; the state stays IDLE as release
            // left it, and no error callback fires.
            ex.printStackTrace();
            return;
        }
        catch(Exception ex)
        {
            mCurrentState = STATE_ERROR;
            mTargetState  = STATE_ERROR;
            mInternalErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
    }

    public void setMediaController(MediaController controller) 
    {
        // The previous controller is hidden so it does not stay on screen after it is replaced.
        if (mMediaController != null)
            mMediaController.hide();
        mMediaController = controller;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener)
    {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener)
    {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener)
    {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener)
    {
        mOnErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener)
    {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener)
    {
        mOnSeekCompleteListener = listener;
    }
    
    public void setOnTimedTextListener(IMediaPlayer.OnTimedTextListener listener)
    {
    	mOnTimedTextListener = listener;
    }
    
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) 
    {
        mOnInfoListener = listener;
    }

    /**
     * Frees the local player. With cleartargetstate false the target state and URI are kept, which
     * suspend and openVideo rely on.
     */
    public void release(boolean cleartargetstate)
    {
		if(mediaplayer!=null && (mediaplayer.mediaFormat==4 || mediaplayer.mediaFormat==5 || mediaplayer.mediaFormat==6) )
		{
			return;
		}

        mHandler.removeMessages(MSG_HIDE_CONTROLLER);
        
        try
        {
			// reset runs only when the player has left IDLE.
			if (mMediaPlayer != null && mCurrentState != STATE_IDLE)
			{
				mMediaPlayer.reset();
			}

			if (mMediaPlayer != null)
			{
				// Releasing during preparation runs on PlayerReleaseThread; this thread polls
				// every 10 ms for up to 3000 ms and then carries on even if mReleaseDone is still
				// false.
				if(mCurrentState == STATE_PREPARING) // still preparing: release on a separate thread and wait up to 3 s
				{
					mReleaseDone = false;
					
					new PlayerReleaseThread(this).start();
					
					int i = 0;
					while(!mReleaseDone && i < 3000)
					{
						Global.do_sleep(10);
						i += 10;
					}
					
					Log.i(LOG_TAG, "release1 used "+i+" ms");
				}
				else
				{
					mMediaPlayer.release();
				}	
			}
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
        
        // The player reference is dropped and the state set to IDLE even when reset or release
        // threw.
        mMediaPlayer = null;
        mCurrentState = STATE_IDLE;
        if(cleartargetstate)
        	mTargetState  = STATE_IDLE;
        
        if(cleartargetstate)
        	mUri = null;
    }

    /**
     * Touches toggle the controller only when it is set and the player is ready, and return false
     * so the event is not consumed.
     */
    @Override public boolean onTouchEvent(MotionEvent ev)
    {
        if (isInPlaybackState() && mMediaController != null)
            toggleMediaController();
        return false;
    }

    @Override public boolean onTrackballEvent(MotionEvent ev)
    {
        if (isInPlaybackState() && mMediaController != null)
            toggleMediaController();
        return false;
    }

    void toggleMediaController()
    {
        if (mMediaController.isShowing())
            mMediaController.hide();
        else
            mMediaController.show();
    }

    /**
     * mTargetState becomes PLAYING even when the player is not ready, so the request stays on
     * record.
     */
    public void start()
    {
		if(mediaplayer!=null && (mediaplayer.mediaFormat==4 || mediaplayer.mediaFormat==5 || mediaplayer.mediaFormat==6) )
		{
			return;
		}
        try
        {
	        if (isInPlaybackState())
	        {
	            mMediaPlayer.start();
	            mCurrentState = STATE_PLAYING;
	        }
	        mTargetState = STATE_PLAYING;
        }
        catch(Exception ex)
        {
	        ex.printStackTrace();
		}
    }

    /**
     * The player is paused only when actually playing, but the target becomes PAUSED in every
     * case.
     */
    public void pause() 
    {
		if(mediaplayer!=null && (mediaplayer.mediaFormat==4 || mediaplayer.mediaFormat==5 || mediaplayer.mediaFormat==6) )
		{
			return;
		}
        try
        {
			if (isInPlaybackState() && mMediaPlayer.isPlaying())
			{
				mMediaPlayer.pause();
				mCurrentState = STATE_PAUSED;
			}
			mTargetState = STATE_PAUSED;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    }

    /**
     * Without a surface and in PENDING_RESUME only the target is set; from SUSPENDED the player is
     * rebuilt through openVideo from the URI that suspend kept.
     */
    public void resume() 
    {
		if(mediaplayer!=null && (mediaplayer.mediaFormat==4 || mediaplayer.mediaFormat==5 || mediaplayer.mediaFormat==6) )
		{
			return;
		}
        if(mSurface == null && mCurrentState == STATE_PENDING_RESUME)
        {
        	mTargetState = STATE_RESUMED;
        }
        else if(mCurrentState == STATE_SUSPENDED)
        {
            openVideo();
        }
    }
    
    /**
     * Hides the picture by making the drawing child fully transparent, without touching playback;
     * resume2 sets it back to opaque.
     */
    public void pause2() 
    {
		if(mediaplayer!=null && (mediaplayer.mediaFormat==4 || mediaplayer.mediaFormat==5 || mediaplayer.mediaFormat==6) )
		{
			if(mediaplayer.sDNativeView==null) return;
			mediaplayer.sDNativeView.pause2();
			return;
		}
		if(mSurfaceView!=null) Global.mySetAlpha(mSurfaceView, 0.0f);
		else if(mTextureView!=null) Global.mySetAlpha((TextureView)mTextureView, 0.0f);
    }

    public void resume2() 
    {
		if(mediaplayer!=null && (mediaplayer.mediaFormat==4 || mediaplayer.mediaFormat==5 || mediaplayer.mediaFormat==6) )
		{
			if(mediaplayer.sDNativeView==null) return;
			mediaplayer.sDNativeView.resume2();
			return;
		}
		if(mSurfaceView!=null) Global.mySetAlpha(mSurfaceView, 1.0f);
		else if(mTextureView!=null) Global.mySetAlpha((TextureView)mTextureView, 1.0f);
    }
    
    /**
     * Only a ready player is suspended; the SUSPENDED state set after release(false) is what lets
     * resume reopen it.
     */
    public void suspend()
    {
        if (isInPlaybackState())
        {
        	release(false);
            mCurrentState = STATE_SUSPENDED;
        }
    }

    /**
     * Returns the cached duration when positive; outside playback state it resets the cache to -1
     * and returns -1, while the native path returns 0 without a native view.
     */
    public long getDuration()
    {
		if(mediaplayer!=null && (mediaplayer.mediaFormat==4 || mediaplayer.mediaFormat==5 || mediaplayer.mediaFormat==6) )
		{
			if(mediaplayer.sDNativeView==null) return 0L;
			return mediaplayer.sDNativeView.getDuration();
		}

		if (isInPlaybackState())
        {
            if (mDuration > 0)
                return mDuration;
            try
            {
            	mDuration = mMediaPlayer.getDuration();
            }
            catch(Exception ex)
            {
            	ex.printStackTrace();
            }
            return mDuration;
        }
        mDuration = -1L; 
        return mDuration;
    }

    /**
     * Returns 0 when the player is not ready or the query throws.
     */
    public long getCurrentPosition()
    {
		if(mediaplayer!=null && (mediaplayer.mediaFormat==4 || mediaplayer.mediaFormat==5 || mediaplayer.mediaFormat==6) )
		{
			if(mediaplayer.sDNativeView==null) return 0L;
			return mediaplayer.sDNativeView.getCurrentPos();
		}
		
		try
		{
			if (isInPlaybackState())
			{
			    return mMediaPlayer.getCurrentPosition();
			}
		}
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
		
        return 0;
    }

    /**
     * Before the player is ready the position is only stored in mSeekWhenPrepared.
     */
    public void seekTo(long msec)
    {
		if(mediaplayer!=null && (mediaplayer.mediaFormat==4 || mediaplayer.mediaFormat==5 || mediaplayer.mediaFormat==6) )
		{
			return;
		}
		try
		{
	        if (isInPlaybackState())
	        {
	            mMediaPlayer.seekTo(msec);
	            mSeekWhenPrepared = 0;
	        }
	        else
	        {
	            mSeekWhenPrepared = msec;
	        }
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    }

    /**
     * The speed is set only in playback state; otherwise the request is ignored, not stored.
     */
    public void setPlaybackSpeed(float speed)
    {
		if(mediaplayer!=null && (mediaplayer.mediaFormat==4 || mediaplayer.mediaFormat==5 || mediaplayer.mediaFormat==6) )
		{
			return;
		}
		try
		{
			if (isInPlaybackState())
			{
				((IjkMediaPlayer)mMediaPlayer).setSpeed(speed);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    }

    public boolean isPlaying()
    {
		if(mediaplayer!=null && (mediaplayer.mediaFormat==4 || mediaplayer.mediaFormat==5 || mediaplayer.mediaFormat==6) )
		{
			if(mediaplayer.sDNativeView==null) return false;
			return mediaplayer.sDNativeView.isPlaying();
		}
		try
		{
	        return isInPlaybackState() && mMediaPlayer.isPlaying();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
    }

    /**
     * Returns the stored percentage while a player exists and 0 otherwise; openVideo resets it to
     * 0 for each new player.
     */
    public int getBufferPercentage()
    {
        if (mMediaPlayer != null)
        {
            return mBufferPercentage;
        }
        return 0;
    }

    private static final int MSG_HIDE_CONTROLLER = 1;
    /**
     * stopPlayback and release drop pending MSG_HIDE_CONTROLLER messages from this handler.
     */
    Handler mHandler = new RedrawHandler(this);
        
	/**
	 * The audio track, subtitle, quality, buffer and metadata methods from here on have no effect:
	 * getters return null, -1 or false and setters ignore their arguments.
	 */
	public HashMap<String, Integer> getAudioTrackMap(String charSetName)
    {
	    return null;
    }

    public int getAudioTrack()
    {
	    return -1;
    }

    public void setAudioTrack(int index) 
    {
    }

    public void setSubShown(boolean visibility)
    {
    }

    public void setSubEncoding(String encoding) 
    {
    }
    
    public int getSubLocation()
    {
	    return -1;
    }

    public void setSubPath(String path)
    {
    }
     
    public String getSubPath()
    {
    	return null;
    }
    
    public void setSubTrack(int index) 
    {
    }
    
    public int getSubTrack()
    {
	    return -1;
    }
    
    public HashMap<String, Integer> getSubTrackMap(String charSetName)
    {
    	return null;
    }
                
    public void setVolume(float leftVolume, float rightVolume) 
    {
		if(mediaplayer!=null && (mediaplayer.mediaFormat==4 || mediaplayer.mediaFormat==5 || mediaplayer.mediaFormat==6) )
		{
			return;
		}
		try
		{
    	    if (mMediaPlayer != null)
    	    	mMediaPlayer.setVolume(leftVolume, rightVolume);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    }

    /**
     * The width is read from the player once and cached; it stays 0 while there is no player or
     * the state is IDLE or ERROR, and the native path returns 1 without a native view.
     */
    public int getVideoWidth()
    {
		if(mediaplayer!=null && (mediaplayer.mediaFormat==4 || mediaplayer.mediaFormat==5 || mediaplayer.mediaFormat==6) )
		{
			if(mediaplayer.sDNativeView==null) return 1;
			return mediaplayer.sDNativeView.getVideoWidth();
		}
		if (mVideoWidth == 0)
    	{
    		if (mMediaPlayer == null || mCurrentState == STATE_IDLE || mCurrentState == STATE_ERROR)
    			return mVideoWidth;
            try
            {
            	mVideoWidth = mMediaPlayer.getVideoWidth();
            }
            catch(Exception ex)
            {
            	ex.printStackTrace();
            }
    	}
    	return mVideoWidth;
    }

    /**
     * Cached like the width: it is read once from a ready player and stays 0 while idle or in
     * error.
     */
    public int getVideoHeight()
    {
		if(mediaplayer!=null && (mediaplayer.mediaFormat==4 || mediaplayer.mediaFormat==5 || mediaplayer.mediaFormat==6) )
		{
			if(mediaplayer.sDNativeView==null) return 1;
			return mediaplayer.sDNativeView.getVideoHeight();
		}
	    
		if (mVideoHeight == 0)
	    {
	    	if (mMediaPlayer == null || mCurrentState == STATE_IDLE || mCurrentState == STATE_ERROR)
	    		return mVideoHeight;
            try
            {
            	mVideoHeight = mMediaPlayer.getVideoHeight();
            }
            catch(Exception ex)
            {
            	ex.printStackTrace();
            }
	    }
		return mVideoHeight;
    }
    
    /**
     * Native path example: a 1920x1080 native view gives 1.778, and a zero height gives 1.0;
     * otherwise it is the value last computed by setVideoLayout.
     */
    public float getVideoAspectRatio()
    {
		if(mediaplayer!=null && (mediaplayer.mediaFormat==4 || mediaplayer.mediaFormat==5 || mediaplayer.mediaFormat==6) )
		{
			if(mediaplayer.sDNativeView==null) return 1.0f;
			int ww = mediaplayer.sDNativeView.getVideoWidth();
			int hh = mediaplayer.sDNativeView.getVideoHeight();
			if(hh!=0) return ww/(float)hh;
			else return 1.0f;
		}
		else
		{
		    return mVideoAspectRatio;
		}
    }
    
    /**
     * Returns 0 in the native-format path, without a player, or if the frame rate query throws.
     */
    public float getCurrentFrameRate() 
    {
		if(mediaplayer!=null && (mediaplayer.mediaFormat==4 || mediaplayer.mediaFormat==5 || mediaplayer.mediaFormat==6) )
		{
			return 0.0f;
		}
    	try
    	{
	        if (mMediaPlayer == null)
	    	{
	        	return 0.0f;
	    	}
	
	        return ((IjkMediaPlayer)mMediaPlayer).getVideoOutputFramesPerSecond();
    	}
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
		return 0.0f;
    }
    
    public void setVideoQuality(int quality)
    {
    }
    
    public void setBufferSize(int bufSize)
    {
    }
    
    public boolean isBuffering()
    {
	    return false;
    }

    public void setMetaEncoding(String charsetName)
	{
	}
    
	public String getMetaEncoding()
	{
		return null;
	}
    
    /**
     * PREPARED, PLAYING, PAUSED, PLAYBACK_COMPLETED, PENDING_RESUME, RESUMED and SUSPENDED all
     * count as ready when a player exists.
     */
    protected final boolean isInPlaybackState()
    {
        return (mMediaPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }

    public boolean canPause()
    {
        return mCanPause;
    }

    public boolean canSeekBackward() 
    {
        return mCanSeekBackward;
    }

    public boolean canSeekForward()
    {
        return mCanSeekForward;
    }
    
    /**
     * Each internal listener is created with this view and attached to every new player in
     * openVideo; the public setters only store the caller's listeners in separate fields.
     */
    IMediaPlayer.OnVideoSizeChangedListener mInternalVideoSizeListener = new SdVideoSizeListener(this);
    IMediaPlayer.OnVideoRotateListener mInternalVideoRotateListener = new SdVideoRotateListener(this);
    private IMediaPlayer.OnTimedTextListener mInternalTimedTextListener = new SdTimedTextListener(this);
    IMediaPlayer.OnPreparedListener mInternalPreparedListener = new SdPreparedListener(this);
    private IMediaPlayer.OnCompletionListener mInternalCompletionListener = new VideoCompletionListener(this);
    private IMediaPlayer.OnErrorListener mInternalErrorListener = new VideoErrorListener(this);
    private IMediaPlayer.OnBufferingUpdateListener mInternalBufferingUpdateListener = new VideoBufferingListener(this);
    private IMediaPlayer.OnInfoListener mInternalInfoListener = new VideoInfoListener(this);
    private IMediaPlayer.OnSeekCompleteListener mInternalSeekCompleteListener = new VideoSeekCompleteListener(this);
    private static void doNothing() {}
}
