/*
 * Wraps an Android MediaPlayer in a view group whose single child surface is created at
 * construction, and routes every call to mediaplayer.hDImageView instead when mediaplayer's
 * mediaFormat is 3. Playback flows setVideoPath, then setVideoURI, then openVideo, which needs a
 * URI plus a surface (or inBackground 2), drops any previous player and starts asynchronous
 * preparation with the internal listeners attached. currentState records what the player is in,
 * and targetState what the caller asked for; isInPlaybackState reads currentState to gate start,
 * pause, seek and the getters. setVideoLayout sizes this view, or scales the texture child, to fit
 * the video into mediaplayer's screen size.
 */
package com.evmenex.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.MediaController;

import com.evmenex.airplaydmr.WaxPlayService;
import com.evmenex.droidsender.delegate.Global;
import com.evmenex.ui.WaxPlayer2;
import com.evmenex.utils.Config;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HDVideoView extends ViewGroup {
	private static final String LOG_TAG = "_ADJNI_";

	private Uri videoUri = null;
	private String userAgent = null;
	/**
	 * Cached length in milliseconds; -1 means unknown, set by openVideo and whenever getDuration
	 * runs outside a playback state.
	 */
	private long duration;

	/**
	 * Copied from videoWidth and videoHeight in setVideoLayout and handed to setFixedSize, so the
	 * surface buffer keeps the video's pixel size while only the view box changes.
	 */
	int surfaceWidth;
	int surfaceHeight;
	/**
	 * Filled lazily by getVideoWidth and getVideoHeight while they are 0; initVideoView zeroes
	 * them for each new video.
	 */
	int videoWidth;
	int videoHeight;
	/**
	 * Only 90 and 270 change the texture scale factors in setVideoLayout; any value is also passed
	 * to setRotation.
	 */
	private int rotation;

	private Context context;
	public AttributeSet savedViewAttrs = null;
	public int savedViewStyle = 0;
	public WaxPlayer2 mediaplayer = null;

	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;
	private static final int STATE_HOLD = 6;
	private static final int STATE_RESUME = 7;
	private static final int STATE_SUSPENDED = 8;

	/**
	 * A start() during preparation sets only targetState to PLAYING, since currentState must first
	 * leave PREPARING.
	 */
	int currentState = 0;
	int targetState = 0;

	/**
	 * Last aspect passed to setVideoLayout; a value of 0.01 or below means the video's own ratio
	 * is used.
	 */
	float layoutAspect = 0;
	float videoAspectRatio = 1.0f;
	private float currentFrameRate = 0;
	long startTime = 0;
	long lastPosition = 0;

	int videoLayout = 2;
	public final static int VIDEO_LAYOUT_ORIGIN = 0;
	public final static int VIDEO_LAYOUT_SCALE = 1;
	public final static int VIDEO_LAYOUT_STRETCH = 2;
	public final static int VIDEO_LAYOUT_ZOOM = 3;

	SurfaceHolder surfaceHolder = null;
	Surface surface = null;

	/**
	 * Held as Object and cast to TextureView at each use; when set, setVideoLayout scales this
	 * child rather than resizing the view.
	 */
	public Object mTextureView = null;
	public SurfaceView mSurfaceView = null;
	public MediaPlayer mMediaPlayer = null;
	MediaController mediaController = null;
	MediaPlayer.OnCompletionListener onCompletionListener = null;
	MediaPlayer.OnPreparedListener onPreparedListener = null;
	public MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;
	MediaPlayer.OnErrorListener onErrorListener = null;
	MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = null;
	MediaPlayer.OnInfoListener onInfoListener = null;
	MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = null;
	int bufferPercentage;
	/**
	 * Stored by seekTo while the player is not ready, and zeroed by setVideoURI so a new video
	 * starts from the beginning.
	 */
	long seekWhenPrepared;
	private boolean canPauseFlag = true;
	private boolean canSeekBackwardFlag = true;
	private boolean canSeekForwardFlag = true;
	/**
	 * Volatile because release polls it on the calling thread while HdReleaseThread runs on
	 * another.
	 */
	volatile boolean released = true;
	private static final int MSG_STOP = 1;

	/**
	 * These internal listeners are attached to each new MediaPlayer in openVideo; the public
	 * setters only store the caller's listeners in the fields above.
	 */
	Handler handler = new HdHandler(this);
	MediaPlayer.OnVideoSizeChangedListener internalVideoSizeListener = new HdVideoSizeListener(this);
	MediaPlayer.OnPreparedListener internalPreparedListener = new HdPreparedListener(this);
	private MediaPlayer.OnCompletionListener internalCompletionListener = new HdCompletionListener(this);
	private MediaPlayer.OnErrorListener internalErrorListener = new HdErrorListener(this);
	private MediaPlayer.OnBufferingUpdateListener internalBufferingListener = new HdBufferingListener(this);
	private MediaPlayer.OnInfoListener internalInfoListener = new HdInfoListener(this);
	private MediaPlayer.OnSeekCompleteListener internalSeekCompleteListener = new HdSeekListener(this);

	public HDVideoView(Context context) {
		super(context);
		initVideoView(context);
	}

	public HDVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Keeps the inflation attributes and style in public fields so they can be read after
	 * construction.
	 */
	public HDVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoView(context);
		savedViewAttrs = attrs;
		savedViewStyle = defStyle;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			view.layout(0, 0, r - l, b - t);
		}
	}

	public void setVideoLayout(int layout, float aspectRatio) {
		// On the mediaFormat 3 path only the view's scale call is made; videoLayout and
		// layoutAspect stay unchanged.
		if ((mediaplayer != null) && (mediaplayer.mediaFormat == 3)) {
			if (mediaplayer.hDImageView == null) {
				return;
			}
			mediaplayer.hDImageView.scale(layout);
		} else {
			// Any exception, such as a null mediaplayer or mMediaPlayer, skips the rest of the
			// sizing; the requested layout and aspect are still stored afterwards.
			try {
				LayoutParams lp = this.getLayoutParams();
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				boolean floatWindow = WaxPlayService.ActivityFloatWindowMode;
				int windowWidth = mediaplayer.screenWidth;
				int windowHeight = mediaplayer.screenHeight;
				// Recomputed from the player on each call; a height of 0 gives an infinite or NaN
				// ratio, because float division does not throw.
				videoAspectRatio = (float) this.mMediaPlayer.getVideoWidth() / this.mMediaPlayer.getVideoHeight();
				float windowRatio = (float) windowWidth / windowHeight;
				float aspectRatioTmp = (aspectRatio <= 0.01f) ? videoAspectRatio : aspectRatio;
				// The requested layout is remembered, only the applied one is forced to stretch
				int appliedLayout = layout;
				// With LANDSCAPE_MODE at -1, ratios that are close get stretched: window 1920x1080
				// (1.778) and aspect 1.6 differ by 0.178, below 0.3, so STRETCH is applied even if
				// SCALE was asked.
				if ((Config.LANDSCAPE_MODE == -1) && (Math.abs(windowRatio - aspectRatioTmp) < 0.3f)) {
					appliedLayout = 2;
				}
				surfaceWidth = videoWidth;
				surfaceHeight = videoHeight;

				if (mTextureView != null) {
					// For quarter turns the factors are built from windowRatio, because
					// setRotation is applied to the texture after scaling.
					if ((rotation == 90) || (rotation == 270)) {
						if (appliedLayout == 2) {
							((TextureView) mTextureView).setScaleX(1.00001f / windowRatio);
							((TextureView) mTextureView).setScaleY(windowRatio);
						} else if (appliedLayout == 1) {
							((TextureView) mTextureView).setScaleX(1.00001f / windowRatio);
							((TextureView) mTextureView).setScaleY(1.00001f / aspectRatioTmp);
						}
					} else {
						if (appliedLayout == 2) {
							((TextureView) mTextureView).setScaleX(1.00001f);
							((TextureView) mTextureView).setScaleY(1.00001f);
						} else if (layout == 1) {
							// Fits inside the window by shrinking the overflowing axis: window
							// 1.778 and aspect 2.0 give scaleY 1.778 / 2.0, about 0.889.
							if (windowRatio <= aspectRatioTmp) {
								((TextureView) mTextureView).setScaleX(1.00001f);
								((TextureView) mTextureView).setScaleY(windowRatio / aspectRatioTmp);
							} else if (windowRatio > aspectRatioTmp) {
								((TextureView) mTextureView).setScaleX(aspectRatioTmp / windowRatio);
								((TextureView) mTextureView).setScaleY(1.00001f);
							}
						}
					}
				} else {
					// ORIGIN is honoured only when the video is smaller than the window on both
					// axes; otherwise the final branch fits it like SCALE.
					if ((appliedLayout == VIDEO_LAYOUT_ORIGIN) && (surfaceWidth < windowWidth)
							&& (surfaceHeight < windowHeight)) {
						lp.width = (int) (surfaceHeight * aspectRatioTmp);
						lp.height = surfaceHeight;
					} else if (appliedLayout == VIDEO_LAYOUT_ZOOM) {
						lp.width = windowRatio > aspectRatioTmp ? windowWidth
								: (int) (aspectRatioTmp * windowHeight);
						lp.height = windowRatio < aspectRatioTmp ? windowHeight
								: (int) (windowWidth / aspectRatioTmp);
					} else {
						// STRETCH fills the window whatever the aspect; SCALE letterboxes, so
						// window 1920x1080 and aspect 2.0 give 1920x960.
						boolean full = (appliedLayout == VIDEO_LAYOUT_STRETCH);
						lp.width = (full || windowRatio < aspectRatioTmp) ? windowWidth
								: (int) (aspectRatioTmp * windowHeight);
						lp.height = (full || windowRatio > aspectRatioTmp) ? windowHeight
								: (int) (windowWidth / aspectRatioTmp);
					}
					// Setting the params starts a new layout pass, after which onLayout spreads
					// the child over the new size.
					this.setLayoutParams(lp);
				}

				if (mSurfaceView != null) {
					mSurfaceView.getHolder().setFixedSize(surfaceWidth, surfaceHeight);
				}
				if (mTextureView != null) {
					((TextureView) mTextureView).setRotation(rotation);
				}
				this.invalidate();
				Log.i(LOG_TAG,
						"HVV[" + ((mediaplayer != null) ? mediaplayer.fragment_id : 0) + "]" + "VIDEO: " + videoWidth
								+ "x" + videoHeight + "x" + videoAspectRatio + " Surface: " + surfaceWidth + "x"
								+ surfaceHeight + " LP: " + lp.width + "x" + lp.height + " Window: " + windowWidth + "x"
								+ windowHeight + "x" + windowRatio);
			} catch (Exception e) {
			}
			// Stored even when the sizing failed, so openVideo can carry the request over to the
			// next video.
			videoLayout = layout;
			layoutAspect = aspectRatio;
		}
	}

	/**
	 * The child fills this view, because onLayout lays out every child to the full box.
	 */
	private View createTextureView(Context context) {
		this.mTextureView = (Object) new HdTextureView(this, context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		((TextureView) this.mTextureView).setLayoutParams(lp);
		return (View) this.mTextureView;
	}

	private View createSurfaceView(Context context) {
		this.mSurfaceView = new HdSurfaceView(this, context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mSurfaceView.setLayoutParams(lp);
		return mSurfaceView;
	}

	/**
	 * Resets per-video sizes and state to IDLE. A surface child is created only when neither child
	 * exists, so repeat calls from openVideo keep the current child.
	 */
	private void initVideoView(Context context) {
		this.context = context;
		videoWidth = 0;
		videoHeight = 0;
		rotation = 0;
		currentFrameRate = 0;
		startTime = 0;
		lastPosition = 0;
		surfaceWidth = 0;
		surfaceHeight = 0;
		layoutAspect = 0;
		videoLayout = VIDEO_LAYOUT_STRETCH;

		if ((this.mTextureView == null) && (this.mSurfaceView == null)) {
			this.addView(this.createSurfaceView(this.context));
			this.mSurfaceView.getHolder().addCallback(new HdSurfaceCallback(HDVideoView.this));
			this.mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		currentState = STATE_IDLE;
		targetState = STATE_IDLE;

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		if (context instanceof Activity) {
			((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}

	public boolean isValid() {
		if ((surface != null) && (surface.isValid()))
			return true;
		else
			return false;
	}

	/**
	 * On result 0, marks both states PLAYING and then fires prepared, size-changed and completion
	 * in that order, passing a null player to the first and last. Any other result reports what 1,
	 * equal to MediaPlayer.MEDIA_ERROR_UNKNOWN, with the extra code shown.
	 */
	public void decodeImageDone(int result) {
		if (result == 0) {
			currentState = STATE_PLAYING;
			targetState = STATE_PLAYING;
			if (onPreparedListener != null)
				onPreparedListener.onPrepared(null);
			if (mOnVideoSizeChangedListener != null)
				mOnVideoSizeChangedListener.onVideoSizeChanged(mMediaPlayer, mediaplayer.hDImageView.get_width(),
						mediaplayer.hDImageView.get_height());
			if (onCompletionListener != null)
				onCompletionListener.onCompletion(null);
		} else {
			if (onErrorListener != null)
				onErrorListener.onError(null, 1, 268435459);
		}
	}

	/**
	 * Shares the view's lock with stopPlayback. When decodeImageAsync is set, nothing is reported
	 * here and decodeImageDone must be called with the result later.
	 */
	public synchronized void setVideoPath(String path) {
		if ((mediaplayer != null) && (mediaplayer.mediaFormat == 3)) {
			if (mediaplayer.hDImageView == null) {
				return;
			}
			int ret = mediaplayer.hDImageView.play(path);
			if (!WaxPlayer2.decodeImageAsync)
				decodeImageDone(ret);
		} else {
			setVideoURI(Uri.parse(path));
		}
	}

	/**
	 * If openVideo returns early for lack of a surface, the URI stays stored so a later openVideo
	 * can use it.
	 */
	public void setVideoURI(Uri uri) {
		videoUri = uri;
		seekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * The mediaFormat 3 path only resets the states and stops the view. Otherwise stop and release
	 * each run under their own catch, so a failing stop still lets release happen.
	 */
	public synchronized void stopPlayback(int delay) {
		if ((mediaplayer != null) && (mediaplayer.mediaFormat == 3)) {
			currentState = STATE_IDLE;
			targetState = STATE_IDLE;
			if (mediaplayer.hDImageView == null) {
				return;
			}
			mediaplayer.hDImageView.stop(false);
			return;
		}
		handler.removeMessages(MSG_STOP);
		if (mMediaPlayer != null) {
			currentState = STATE_IDLE;
			targetState = STATE_IDLE;
			try {
				mMediaPlayer.stop();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				mMediaPlayer.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			mMediaPlayer = null;
		}
		videoUri = null;
	}

	final void openVideo() {
		if ((mediaplayer != null) && (mediaplayer.mediaFormat == 3)) {
			return;
		}
		// Proceeds when both a URI and a surface exist, or when a URI exists and inBackground is 2
		// even without a surface; any other combination returns.
		if (!((videoUri != null) && (mediaplayer != null) && (mediaplayer.inBackground == 2))
				&& ((videoUri == null) || (surface == null))) {
			return;
		}
		// This resets sizes and sets currentState to IDLE, so the release below skips reset() and
		// the threaded path and calls release() directly. No second child view is added, since one
		// already exists. The layout chosen for the view stays.
		int layout = videoLayout;
		float aspect = layoutAspect;
		initVideoView(context);
		videoLayout = layout;
		layoutAspect = aspect;
		try {
			Intent i = new Intent("com.android.music.musicservicecommand");
			i.putExtra("command", "pause");
			// From API 26, an app targeting 26 or higher cannot reach manifest receivers with an
			// implicit broadcast, so the pause request names the music app's package.
			if ((Build.VERSION.SDK_INT >= 26) && (context.getApplicationInfo().targetSdkVersion >= 26))
				i.setPackage("com.google.android.music");
			context.sendBroadcast(i);
		} catch (Exception e) {
			// do nothing
		}

		// Passing false keeps targetState, so a start() asked for before this reopen still counts.
		release(false);
		try {
			duration = -1;
			bufferPercentage = 0;
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnVideoSizeChangedListener(internalVideoSizeListener);
			mMediaPlayer.setOnPreparedListener(internalPreparedListener);
			mMediaPlayer.setOnCompletionListener(internalCompletionListener);
			mMediaPlayer.setOnErrorListener(internalErrorListener);
			mMediaPlayer.setOnBufferingUpdateListener(internalBufferingListener);
			mMediaPlayer.setOnInfoListener(internalInfoListener);
			mMediaPlayer.setOnSeekCompleteListener(internalSeekCompleteListener);
			// With a user agent, it is sent as the User-Agent header of the request.
			if (userAgent == null)
				mMediaPlayer.setDataSource(context, videoUri);
			else {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", userAgent);
				mMediaPlayer.setDataSource(context, videoUri, headers);
			}
			// A surface holder is preferred over a raw surface; only the holder path asks the
			// player itself to keep the screen on.
			if (surfaceHolder != null) {
				mMediaPlayer.setDisplay(surfaceHolder);
				mMediaPlayer.setScreenOnWhilePlaying(true);
			} else if (surface != null) {
				mMediaPlayer.setSurface(surface);
				if (mTextureView != null)
					((TextureView) mTextureView).setKeepScreenOn(true);
			}
			// prepareAsync returns at once; until the state leaves PREPARING, isInPlaybackState is
			// false and start only records targetState.
			mMediaPlayer.prepareAsync();
			currentState = STATE_PREPARING;
		} catch (IOException ex) {
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			internalErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		} catch (IllegalArgumentException ex) {
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			internalErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		} catch (UnsatisfiedLinkError ex) {
			ex.printStackTrace();
			return;
		} catch (Exception ex) {
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			internalErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
	}

	/**
	 * The previous controller is hidden before it is replaced, so it does not stay on screen
	 * unmanaged.
	 */
	public void setMediaController(MediaController controller) {
		if (mediaController != null) {
			mediaController.hide();
		}
		mediaController = controller;
	}

	private static void noOp() {
	}

	public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		onErrorListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		onBufferingUpdateListener = l;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		onSeekCompleteListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		onInfoListener = l;
	}

	/**
	 * reset() runs only for a player past preparation; a preparing player is released on
	 * HdReleaseThread while this thread waits in 10 ms sleeps. The loop ends once released turns
	 * true or i reaches 3000, and the field is cleared in both cases.
	 */
	public void release(boolean cleartargetstate) {
		if ((mediaplayer != null) && (mediaplayer.mediaFormat == 3)) {
			return;
		}
		handler.removeMessages(MSG_STOP);
		try {
			if ((mMediaPlayer != null) && (currentState != STATE_PREPARING) && (currentState != STATE_IDLE))
				mMediaPlayer.reset();
			if (mMediaPlayer != null) {
				if (currentState == STATE_PREPARING) {
					// Release on a separate thread and wait up to 3 seconds for it
					released = false;
					new HdReleaseThread(this).start();
					int i = 0;
					while ((!released) && (i < 3000)) {
						Global.do_sleep(10);
						i += 10;
					}
					Log.i(LOG_TAG, "release0 used " + i + " ms");
				} else
					mMediaPlayer.release();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// With cleartargetstate set, the URI is dropped too, so neither resume nor openVideo can
		// restart this video.
		mMediaPlayer = null;
		currentState = STATE_IDLE;
		if (cleartargetstate)
			targetState = STATE_IDLE;
		if (cleartargetstate)
			videoUri = null;
	}

	/**
	 * Returns false, so the touch is not consumed; the controller is toggled only while playable.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		if (isInPlaybackState() && (mediaController != null)) {
			toggleMediaController();
		}
		return false;
	}

	public boolean onTrackballEvent(MotionEvent ev) {
		if (isInPlaybackState() && (mediaController != null)) {
			toggleMediaController();
		}
		return false;
	}

	void toggleMediaController() {
		if (mediaController.isShowing()) {
			mediaController.hide();
		} else {
			mediaController.show();
		}
	}

	/**
	 * The request is stored in targetState even when the player is not ready yet.
	 */
	public void start() {
		if ((mediaplayer != null) && (mediaplayer.mediaFormat == 3)) {
			return;
		}
		try {
			if (isInPlaybackState()) {
				mMediaPlayer.start();
				currentState = STATE_PLAYING;
			}
			targetState = STATE_PLAYING;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * On the mediaFormat 3 path only the states change. Otherwise the player is paused only if it
	 * is actually playing, but targetState always becomes PAUSED.
	 */
	public void pause() {
		if ((mediaplayer != null) && (mediaplayer.mediaFormat == 3)) {
			currentState = STATE_PAUSED;
			targetState = STATE_PAUSED;
			return;
		}
		try {
			if (isInPlaybackState()) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					currentState = STATE_PAUSED;
				}
			}
			targetState = STATE_PAUSED;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Without a surface in HOLD, it records RESUME as the target; from SUSPENDED it reopens the
	 * stored URI. Other states leave everything unchanged.
	 */
	public void resume() {
		if ((mediaplayer != null) && (mediaplayer.mediaFormat == 3)) {
			currentState = STATE_PLAYING;
			targetState = STATE_PLAYING;
			return;
		}
		if ((surface == null) && (currentState == STATE_HOLD))
			targetState = STATE_RESUME;
		else if (currentState == STATE_SUSPENDED)
			openVideo();
	}

	/**
	 * Hides the content by setting alpha to 0 while playback carries on; resume2 sets it back to
	 * 1.
	 */
	public void pause2() {
		if ((mediaplayer != null) && (mediaplayer.mediaFormat == 3)) {
			if (mediaplayer.hDImageView == null) {
				return;
			}
			Global.mySetAlpha(mediaplayer.hDImageView, 0.0f);
			return;
		}
		if (mSurfaceView != null) {
			Global.mySetAlpha(mSurfaceView, 0.0f);
		} else if (mTextureView != null) {
			Global.mySetAlpha(((TextureView) mTextureView), 0.0f);
		}
	}

	public void resume2() {
		if ((mediaplayer != null) && (mediaplayer.mediaFormat == 3)) {
			if (mediaplayer.hDImageView == null) {
				return;
			}
			Global.mySetAlpha(mediaplayer.hDImageView, 1.0f);
			return;
		}
		if (mSurfaceView != null) {
			Global.mySetAlpha(mSurfaceView, 1.0f);
		} else if (mTextureView != null) {
			Global.mySetAlpha(((TextureView) mTextureView), 1.0f);
		}
	}

	/**
	 * release(false) keeps the URI and targetState, so resume can reopen the same video through
	 * openVideo.
	 */
	public void suspend() {
		if (isInPlaybackState()) {
			release(false);
			currentState = STATE_SUSPENDED;
		}
	}

	/**
	 * Returns 800 on the mediaFormat 3 path. Otherwise the first value the player reports in a
	 * playback state is cached; a cached value above 0 is returned without asking again.
	 */
	public long getDuration() {
		if ((mediaplayer != null) && (mediaplayer.mediaFormat == 3)) {
			return 800;
		}
		if (isInPlaybackState()) {
			if (duration > 0)
				return duration;
			try {
				duration = mMediaPlayer.getDuration();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return duration;
		} else
			duration = -1;
		return duration;
	}

	/**
	 * Returns 0 whenever the player cannot be queried, including during preparation.
	 */
	public long getCurrentPosition() {
		if ((mediaplayer != null) && (mediaplayer.mediaFormat == 3)) {
			return 0;
		}
		try {
			if (isInPlaybackState()) {
				return mMediaPlayer.getCurrentPosition();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * The int cast truncates, so values above Integer.MAX_VALUE wrap. Seeks asked for before the
	 * player is ready are stored in seekWhenPrepared instead.
	 */
	public void seekTo(long msec) {
		if ((mediaplayer != null) && (mediaplayer.mediaFormat == 3)) {
			return;
		}
		try {
			if (isInPlaybackState()) {
				mMediaPlayer.seekTo((int) msec);
				seekWhenPrepared = 0;
			} else {
				seekWhenPrepared = msec;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only on API 23 or higher and in a playback state; otherwise the speed request is ignored
	 * without any report.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void setPlaybackSpeed(float rate) {
		if ((mediaplayer != null) && (mediaplayer.mediaFormat == 3)) {
			return;
		}
		try {
			if ((Build.VERSION.SDK_INT >= 23) && isInPlaybackState()) {
				PlaybackParams pp = mMediaPlayer.getPlaybackParams();
				pp = pp.setSpeed(rate);
				mMediaPlayer.setPlaybackParams(pp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true on the mediaFormat 3 path whatever the view is doing.
	 */
	public boolean isPlaying() {
		if ((mediaplayer != null) && (mediaplayer.mediaFormat == 3)) {
			return true;
		}
		try {
			return (isInPlaybackState() && mMediaPlayer.isPlaying());
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the stored percentage, which openVideo resets to 0, only while a player exists.
	 */
	public int getBufferPercentage() {
		if (mMediaPlayer != null) {
			return bufferPercentage;
		}
		return 0;
	}

	public void setVolume(float left, float right) {
		if ((mediaplayer != null) && (mediaplayer.mediaFormat == 3)) {
			return;
		}
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.setVolume(left, right);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * On the mediaFormat 3 path the width comes from the view; otherwise a player answer of 0 is
	 * not cached, so the next call asks again.
	 */
	public int getVideoWidth() {
		if ((mediaplayer != null) && (mediaplayer.mediaFormat == 3)) {
			if (mediaplayer.hDImageView == null) {
				return 0;
			}
			return mediaplayer.hDImageView.get_width();
		}
		if ((videoWidth == 0) && (mMediaPlayer != null) && (currentState != STATE_IDLE) && (currentState != STATE_ERROR)) {
			try {
				videoWidth = mMediaPlayer.getVideoWidth();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return videoWidth;
	}

	public int getVideoHeight() {
		if ((mediaplayer != null) && (mediaplayer.mediaFormat == 3)) {
			if (mediaplayer.hDImageView == null) {
				return 0;
			}
			return mediaplayer.hDImageView.get_height();
		}
		if ((videoHeight == 0) && (mMediaPlayer != null) && (currentState != STATE_IDLE) && (currentState != STATE_ERROR)) {
			try {
				videoHeight = mMediaPlayer.getVideoHeight();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return videoHeight;
	}

	/**
	 * Width over height on the mediaFormat 3 path, 1.0 when the height is 0; otherwise the value
	 * last computed in setVideoLayout.
	 */
	public float getVideoAspectRatio() {
		if ((mediaplayer != null) && (mediaplayer.mediaFormat == 3)) {
			if (mediaplayer.hDImageView == null) {
				return 1.0f;
			}
			int mw = mediaplayer.hDImageView.get_width();
			int mh = mediaplayer.hDImageView.get_height();
			return (mh != 0) ? (((float) mw) / mh) : 1.0f;
		}
		return videoAspectRatio;
	}

	/** After prepare: MediaPlayer reports no frame rate, so the rate is unknown (0) again. */
	void reCal片子() {
		currentFrameRate = 0;
		lastPosition = 0;
	}

	public float getCurrentFrameRate() {
		if ((mediaplayer != null) && (mediaplayer.mediaFormat == 3)) {
			return 0.0f;
		}
		return currentFrameRate;
	}

	/**
	 * The methods from here to getSubTrackMap do nothing: setters store nothing, and getters
	 * return null, -1 or false.
	 */
	public void setVideoQuality(int quality) {
	}

	public void setBufferSize(int size) {
	}

	public boolean isBuffering() {
		return false;
	}

	public void setMetaEncoding(String encoding) {
	}

	public String getMetaEncoding() {
		return null;
	}

	public HashMap<String, Integer> getAudioTrackMap(String encoding) {
		return null;
	}

	public int getAudioTrack() {
		return -1;
	}

	public void setAudioTrack(int index) {
	}

	public void setSubShown(boolean show) {
	}

	public void setSubEncoding(String encoding) {
	}

	public int getSubLocation() {
		return -1;
	}

	public void setSubPath(String path) {
	}

	public String getSubPath() {
		return null;
	}

	public void setSubTrack(int index) {
	}

	public int getSubTrack() {
		return -1;
	}

	public HashMap<String, Integer> getSubTrackMap(String encoding) {
		return null;
	}

	/**
	 * Counts PREPARED, PLAYING, PAUSED, COMPLETED, HOLD, RESUME and SUSPENDED as playable while a
	 * player exists; after suspend() the player is null, so this is false.
	 */
	protected final boolean isInPlaybackState() {
		return ((mMediaPlayer != null) && (currentState != STATE_ERROR) && (currentState != STATE_IDLE) && (currentState != STATE_PREPARING));
	}

	/**
	 * Returns a flag that starts as true and that no code here changes.
	 */
	public boolean canPause() {
		return canPauseFlag;
	}

	public boolean canSeekBackward() {
		return canSeekBackwardFlag;
	}

	public boolean canSeekForward() {
		return canSeekForwardFlag;
	}
}
