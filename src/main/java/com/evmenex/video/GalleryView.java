/*
 * Runs a slideshow in a Gallery. start orders imageIds into displayIds, builds a GalleryAdapter
 * from them and schedules a daemon Timer. On each tick, GalleryTimerTask posts a message to
 * GalleryHandler, which calls autoScroll on the thread that built the view. autoScroll moves the
 * selection by feeding D-pad key codes to onKeyDown, bouncing between the two ends. cancel stops
 * the timer, empties the adapter, fades the view out and restores sound effects. The running flag
 * keeps start and cancel from repeating their work, and mediaplayer must be set before start
 * because the adapter reads its screen size.
 */
package com.evmenex.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.evmenex.ui.WaxPlayer2;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi", "ParserError", "ParserError" })
public class GalleryView extends Gallery {
	private static final String TAG="_ADJNI_";
	// Set by start and cleared by cancel; it guards against scheduling a second timer or
	// cancelling twice.
	boolean running = false;
	// Sound effects stay off while the show runs, so the simulated D-pad presses make no
	// navigation sound; cancel restores this saved value.
	private boolean soundEffectsSaved = false;
	private Timer scrollTimer = null;
	private TimerTask scrollTask = null;
	// When true, start shuffles the images instead of rotating them.
	private static boolean randomOrder = false;
	// Static start offset for the rotated order, shared by every GalleryView.
	public static int mPlayIndex = 0;

	// Tracked apart from the Gallery's own selection and used only to pick the scroll direction.
	int currentIndex = 0;
	int imageCount = 0;
	boolean scrollingRight = true;

	// Six hours, 21 600 000 ms, used as both first delay and period, so the first scroll comes six
	// hours after start.
	private static final int SCROLL_INTERVAL = 6*60*60*1000;

	/**
	 * Drawable resources shown by the gallery.
	 */
	private Integer[] imageIds = {
			2130968677,
			2130968678
	};

	// Order of images for the current run; null after cancel.
	private Integer[] displayIds;

	private GalleryAdapter adapter = null;

	private Context context = null;

	public AttributeSet savedViewAttrs = null;
	public int savedViewStyle = 0;

	public  WaxPlayer2 mediaplayer = null;

	// Created during construction, so it binds to that thread's Looper and autoScroll runs there
	// rather than on the timer thread.
	Handler handler = new GalleryHandler(this);

	public GalleryView(Context context) {
		super(context);
		this.context = context;

		// Makes the Gallery ask getChildStaticTransformation for each child.
		setStaticTransformationsEnabled(true);
	}

	public GalleryView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		setStaticTransformationsEnabled(true);
		
		savedViewAttrs = attrs;
		savedViewStyle = defStyle;
}

	private void initGallery() {

		if (!running) {

			scrollTimer = new Timer(true);

			scrollTask = new GalleryTimerTask(this);
			try {
				scrollTimer.schedule(scrollTask, SCROLL_INTERVAL, SCROLL_INTERVAL);
			} catch (IllegalArgumentException exc) {
				Log.i(TAG, "GV["+((mediaplayer != null)?mediaplayer.fragment_id:0)+"]"+"init global Timer error!");
			} catch (IllegalStateException exc) {
				Log.i(TAG, "GV["+((mediaplayer != null)?mediaplayer.fragment_id:0)+"]"+"Timer state error!");
			}

			soundEffectsSaved = isSoundEffectsEnabled();
			setSoundEffectsEnabled(false);

			if(adapter == null) {

				adapter = new GalleryAdapter(context,displayIds);
				adapter.mediaplayer = mediaplayer;
				adapter.createImages();
				setSpacing(-1);
				setAdapter(adapter);

				imageCount = getAdapter().getCount();
				setAnimationDuration(5000);
				currentIndex = 0;

				setSelection(currentIndex, true);

			}

			if (getVisibility() == View.INVISIBLE) {
				setVisibility(View.VISIBLE);
				Animation toShow = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
				startAnimation(toShow);
			}

			running = true;
			Log.i(TAG, "GV["+((mediaplayer != null)?mediaplayer.fragment_id:0)+"]"+"GalleryView start!");
		}
	}

	// Returns true with t left untouched, so every child is drawn with the identity
	// transformation.
	protected boolean getChildStaticTransformation(View child, Transformation t) {

		return true;
	}

	private int halfWidth;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		halfWidth = (getWidth() - getPaddingLeft() - getPaddingRight())/2;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public boolean started() {

		if (running)
			return true;
		else
			return false;
	}

	@SuppressWarnings("unchecked")
	public synchronized void start() {

		Random r = new Random(System.currentTimeMillis());
		displayIds = new Integer[imageIds.length];
		// Fill the display order: shuffled, or rotated by mPlayIndex.
		for(int i=0,count=0,max=imageIds.length;i<max;i++) {
			int index = 0;
			// The shuffle picks from the max-count slots not yet used and overwrites the picked
			// slot with the last unused id. Example with ids {a,b}: the first pick is 0 of 2, the
			// second is 0 of 1, giving displayIds {a,b}.
			if (randomOrder) {
				index = Math.abs(r.nextInt()) % (max - count);
				displayIds[count++] = imageIds[index];
				if(index<max-count)
					imageIds[index] = imageIds[max-count];
			} else {
				// Rotation example with two ids and mPlayIndex 1: i=0 takes imageIds[1] and i=1
				// takes imageIds[0].
				index = (mPlayIndex + i) % max;
				displayIds[i] = imageIds[index];
			}

			Log.i(TAG, "GV["+((mediaplayer != null)?mediaplayer.fragment_id:0)+"]"+"mImages["+i+"] = "+imageIds[index]);
		}

		// The timer, adapter and fade-in are set up only on the first start after construction or
		// after a cancel.
		if (!running) {

			scrollTimer = new Timer(true);

			scrollTask = new GalleryTimerTask(this);
			try {
			    scrollTimer.schedule(scrollTask, SCROLL_INTERVAL, SCROLL_INTERVAL);
			} catch (IllegalArgumentException exc) {
				Log.i(TAG, "GV["+((mediaplayer != null)?mediaplayer.fragment_id:0)+"]"+"init global Timer error!");
			} catch (IllegalStateException exc) {
				Log.i(TAG, "GV["+((mediaplayer != null)?mediaplayer.fragment_id:0)+"]"+"Timer state error!");
			}

			soundEffectsSaved = isSoundEffectsEnabled();
			setSoundEffectsEnabled(false);

			if(adapter == null) {

				// Needs mediaplayer already set, since createImages reads its screen size whenever
				// a gallery file exists.
				adapter = new GalleryAdapter(context,displayIds);
				adapter.mediaplayer = mediaplayer;
				adapter.createImages();
				// A spacing of -1 lets neighbouring images overlap by one pixel.
				setSpacing(-1);
				setAdapter(adapter);

				// Equals displayIds.length while the images exist; autoScroll takes its bounds
				// from it.
				imageCount = getAdapter().getCount();
				// Each scroll animates over 5000 ms.
				setAnimationDuration(5000);
				currentIndex = 0;

				setSelection(currentIndex, true);

			}

			// Fades in only from INVISIBLE, the state that cancel leaves the view in.
			if (getVisibility() == View.INVISIBLE) {
				setVisibility(View.VISIBLE);
				Animation toShow = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
				startAnimation(toShow);
			}

			running = true;
			Log.i(TAG, "GV["+((mediaplayer != null)?mediaplayer.fragment_id:0)+"]"+"GalleryView start!");
		}
	}

	// Order matters: destroyImages runs first so the adapter reports zero items, and
	// setAdapter(adapter) then makes the Gallery drop its children. removeAllViewsInLayout clears
	// the layout without requesting a relayout.
	public synchronized void cancel() {

		if (running) {

			running = false;
			clearAnimation();

			// Timer.cancel discards the scheduled ticks; the next start makes a new Timer.
			scrollTimer.cancel();

			adapter.destroyImages();
			setAdapter(adapter);

			adapter.mediaplayer = null;

			adapter = null;
			displayIds = null;

			removeAllViewsInLayout();

			setVisibility(View.INVISIBLE);
			Animation toHide = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
			startAnimation(toHide);

			setSoundEffectsEnabled(soundEffectsSaved);

			Log.i(TAG, "GV["+((mediaplayer != null)?mediaplayer.fragment_id:0)+"]"+"GalleryView cancel!");
		}
	}

	/** A tick of the slideshow timer: the next image. */
	void updateImageTime() {
		autoScroll();
	}

	// Ping-pongs over 0..imageCount-1. With 3 images the selection runs 0, 1, 2, 1, 0, 1 and so
	// on: the ends force a turn, and the middle keeps the last direction. A single image never
	// scrolls.
	private void autoScroll() {

		if (imageCount == 1)
			return;

		if (currentIndex == 0)
		{
			currentIndex++;
			scrollingRight = true;
			// Only the key code is supplied; the KeyEvent is null.
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			return;
		}
		if (currentIndex == (imageCount -1))
		{
			currentIndex--;
			scrollingRight = false;
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			return;
		}
		if (scrollingRight)
		{
			currentIndex++;
			Log.i(TAG, "GV["+((mediaplayer != null)?mediaplayer.fragment_id:0)+"]"+"scroll to right");

			// Simulate DPAD_RIGHT.
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}else{
			currentIndex--;
			Log.i(TAG, "GV["+((mediaplayer != null)?mediaplayer.fragment_id:0)+"]"+"scroll to left");

			// Simulate DPAD_LEFT.
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		}
	}

	// Runs on the timer thread and only posts message 0, so the view is touched on the handler's
	// thread.
	private class GalleryTimerTask extends TimerTask {

		GalleryView slideShowGallery;

		public GalleryTimerTask(GalleryView gallery) {
			slideShowGallery = gallery;
		}

		@Override
		public void run() {
			slideShowGallery.handler.sendEmptyMessage(0);
		}
	}

	// Reaches the view through a WeakReference and drops the message once the view has been
	// collected.
	private class GalleryHandler extends Handler {
		WeakReference<GalleryView> activityRef;

		public GalleryHandler(GalleryView activity_initiator) {
			activityRef = new WeakReference<GalleryView>(activity_initiator);
		}
		
		@Override
		public void handleMessage(Message msg) {
			GalleryView activity = activityRef.get();
			if (activity == null) return;

			switch(msg.what) {
			// Every message, whatever its what value, triggers one autoScroll.
			default:
				activity.autoScroll();
				break;
			}
		}
	};
}
