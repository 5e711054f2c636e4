/*
 * Draws a circular direction pad with four edge dots and a center OK label, and turns touches into
 * up, down, left, right or select calls on a DirectionKeyListener. onTouchEvent clears the touch
 * state on lift, cancel or leaving the zone, then feeds the event to a GestureDetector. onDown
 * picks the zone from the touch point, highlights it and posts a one-shot key dispatch. A long
 * press on an edge zone starts a thread that repeats that key until touching goes false. onLayout
 * sets the geometry that onDraw and zone detection both rely on.
 */
package com.evmenex.droidsender.doodle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;

public final class DirectionPadView extends View implements OnGestureListener {	
	final DoodleOwner owner;
	/**
	 * Receives the decoded keys; dispatchKey drops every key while this is null.
	 */
	DirectionKeyListener keyListener;

	private int width;
	private int height;
	private int radius;
	private Paint paint = new Paint();
	private FontMetricsInt fontMetrics;
	private Point leftDot = new Point();
	private Point rightDot = new Point();
	private Point topDot = new Point();
	private Point bottomDot = new Point();
	private Point labelPoint = new Point();
	private GestureDetector gestureDetector;

	/**
	 * configure replaces the dot radius, highlight offset, stroke width and highlight radius
	 * below; the highlight color and enabled flag keep these values.
	 */
	private int dotRadius = 8;
	private int highlightOffset = 25;
	private int strokeWidth = 4;
	private int highlightColor = Color.argb(0x99, 0x11, 0x8c, 0xe3);
	private int highlightRadius = 200;
	private boolean highlightEnabled = true;

	/**
	 * RepeatActionThread loops while this is true; it is cleared on lift, cancel or leaving the
	 * zone.
	 */
	boolean touching = false;
	/**
	 * Zone under the touch, using the codes listed at zoneAt; 0 means none and draws no highlight.
	 */
	int activeZone = 0;
	/**
	 * Minimum milliseconds between repeated keys in RepeatActionThread.
	 */
	int repeatDelay = 100; 
	private Runnable pressRunnable = new PadPressRunnable(this);
	
	
	private static int distance(int x1, int y1, int x2, int y2){
		return (int) Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2)); 
	}
	
    public DirectionPadView(DoodleOwner window, Context ctx, int strokeWidth, int highlightRadius, int textSize) {
         super(ctx);      
         this.owner=window;         
         // The public constructor fixes the dot radius at 10 and the center highlight offset at
         // 13.
         configure(strokeWidth, highlightRadius, 10, textSize, 13);
    }

	private DirectionPadView(DoodleOwner window, Context ctx, AttributeSet attrs, int strokeWidth, int highlightRadius, int dotRadius, int textSize, int highlightOffset) {
		super(ctx, attrs);
		this.owner=window;
		configure(strokeWidth, highlightRadius, dotRadius, textSize, highlightOffset);		
	}

	private void configure(int strokeWidth, int highlightRadius, int dotRadius, int textSize, int highlightOffset) {
        this.strokeWidth = strokeWidth;        
    	this.highlightRadius=highlightRadius;
    	this.dotRadius=dotRadius;
    	this.highlightOffset=highlightOffset;
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);          
        // Metrics are read after setTextSize so they match the label size that onLayout uses for
        // centering.
        fontMetrics = paint.getFontMetricsInt();  
        
        // The view itself is the gesture listener, so onDown and onLongPress below receive the
        // detected gestures.
        gestureDetector = new GestureDetector(getContext(), this);            
	}

	public final void setKeyListener(DirectionKeyListener directionKeyListener) {
		keyListener = directionKeyListener;
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		this.width = getWidth();
		this.height = getHeight();

		// Radius is half the smaller side, minus that side's padding and the stroke width so the
		// outer ring stays inside; e.g. 500x400 with no padding and stroke 4 gives 200 - 4 = 196.
		if (width > height) {
			radius = ((height - getPaddingBottom() - getPaddingTop()) / 2) - strokeWidth;
		} else {
			radius = ((width - getPaddingLeft() - getPaddingRight()) / 2) - strokeWidth;
		}

		// Edge dots sit three quarters of the radius from the center, e.g. 147 px for radius 196.
		leftDot.set(width / 2 - radius * 3 / 4, height / 2);
		rightDot.set(width / 2 + radius * 3 / 4, height / 2);
		topDot.set(width / 2, height / 2 - radius * 3 / 4);
		bottomDot.set(width / 2, height / 2 + radius * 3 / 4);

		// Ascent is negative, so this baseline centers the text vertically: height 400, ascent
		// -30, descent 8 gives (400 + 30 - 8) / 2 = 211.
		labelPoint.set(width / 2, (height - fontMetrics.ascent - fontMetrics.descent) / 2);
	}
	
	private void computeLayout(){
		this.width = getWidth();
		this.height = getHeight();

		if (width > height) {
			radius = ((height - getPaddingBottom() - getPaddingTop()) / 2) - strokeWidth;
		} else {
			radius = ((width - getPaddingLeft() - getPaddingRight()) / 2) - strokeWidth;
		}

		leftDot.set(width / 2 - radius * 3 / 4, height / 2);
		rightDot.set(width / 2 + radius * 3 / 4, height / 2);
		topDot.set(width / 2, height / 2 - radius * 3 / 4);
		bottomDot.set(width / 2, height / 2 + radius * 3 / 4);

		labelPoint.set(width / 2, (height - fontMetrics.ascent - fontMetrics.descent) / 2);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draw outer
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		canvas.drawCircle(width / 2, height / 2, radius, paint);
		canvas.drawCircle(width / 2, height / 2, radius / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        
		// Draw middle
		canvas.drawText("OK", labelPoint.x, labelPoint.y, paint);
		// Draw dots
		canvas.drawCircle(leftDot.x, leftDot.y, dotRadius, paint);
		canvas.drawCircle(rightDot.x, rightDot.y, dotRadius, paint);
		canvas.drawCircle(topDot.x, topDot.y, dotRadius, paint);
		canvas.drawCircle(bottomDot.x, bottomDot.y, dotRadius, paint);

        // Draw highlight
        if (highlightEnabled) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(highlightColor);
            switch (activeZone) {
                case 1:
                    // up
                    canvas.drawCircle(topDot.x, topDot.y, highlightRadius, paint);
                break;
                case 4:
                    // right
                    canvas.drawCircle(rightDot.x, rightDot.y, highlightRadius, paint);
                break;
                case 2:
                    // down
                    canvas.drawCircle(bottomDot.x, bottomDot.y, highlightRadius, paint);
                break;
                case 3:
                    // left
                    canvas.drawCircle(leftDot.x, leftDot.y, highlightRadius, paint);
                break;
                case 5:
                    // center
                	canvas.drawCircle(labelPoint.x, labelPoint.y-highlightOffset, highlightRadius, paint);
                break;
                }   
            paint.setStyle(Paint.Style.STROKE);
        }
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Lift, a cancel from the parent and leaving the zone are handled before the gesture
		// detector sees the event; clearing touching is what ends a running repeat thread.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			activeZone = 0;
			postInvalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			// If touch left range
			if (activeZone != 0 && zoneAt((int) event.getX(), (int) event.getY()) != activeZone) {
				touching = false;
				activeZone = 0;
				postInvalidate();
			}
			break;
		}

		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public final boolean onDown(MotionEvent event) {
		// Runs on each touch-down; the posted runnable reads activeZone when it runs, so a zone
		// reset to 0 before then sends nothing.
		touching = true;
		activeZone = zoneAt((int) event.getX(), (int) event.getY());
		invalidate();
		post(pressRunnable);
		return true;
	}

	@Override
	public final void onShowPress(MotionEvent event) {
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent event) {		
		// Center and empty zones never repeat, so select fires once per press; each long press on
		// an edge zone starts a new thread.
		switch (activeZone) {
		case 5:
		case 0:
			return;
		default:
			 startRepeat(activeZone);// long press repeater
		}		
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	// Zones: 0 none, 1 up, 2 down, 3 left, 4 right, 5 center
	private int zoneAt(int x, int y) {
		// A distance at or beyond the radius, or one strictly between a quarter and a half of the
		// radius, is dead; below a quarter is center; anything else is split by slope.
		int zone = 0, d = distance(width/2, height/2, x, y);

		if(d >= radius || (d>radius/4 && d<radius/2)) 
			return zone;				
		else if(d<radius/4)
			return 5;
		
		// Screen y grows downward, so on the right half a slope of -1.73 or less is up, above 1.73
		// is down, strictly between -0.58 and 0.58 is right, and the diagonals give 0; e.g. center
		// (200,200) and touch (300,200) give slope 0 and zone 4.
		if (x > (width / 2)) {
			float d1 = x - (width / 2);
			float d2 = y - (height / 2);

			float slop = d2 / d1;

			if (slop <= -1.73)
				zone = 1;
			else if (slop > 1.73)
				zone = 2;
			else if (slop > -0.58 && slop < 0.58)
				zone = 4;
		} else {
			// A touch on the vertical center line gets a horizontal distance of 1 to avoid
			// dividing by zero; d1 is negative on this side, so the slope signs flip and up and
			// down swap.
			int d1 = ((x - (width / 2)) == 0) ? 1 : (x - (width / 2));
			int d2 = y - (height / 2);

			// integer slope on this side
			int slop = d2 / d1;

			if (slop <= -1.73)
				zone = 2;
			else if (slop > 1.73)
				zone = 1;
			else if (slop > -0.58 && slop < 0.58)
				zone = 3;
		}
		return zone;
	}
	
	private boolean resetTouch() {
		touching = false;
		activeZone = 0;
		postInvalidate();
		return true;
	}

	private boolean updateZoneOnMove(MotionEvent e) {
		if (activeZone != 0 && zoneAt((int) e.getX(), (int) e.getY()) != activeZone) {
			touching = false;
			activeZone = 0;
			postInvalidate();
		}
		return true;
	}

	
	private void startRepeat(int action) {
		(new RepeatActionThread(this, action)).start();
	}

	/**
	 * Maps a zone code to a listener call, and 0 or any other unknown code does nothing. It runs
	 * on the UI thread from the posted runnable and on a background thread from
	 * RepeatActionThread.
	 */
	void dispatchKey(int keyCode) {
		if(keyListener==null)return;
		switch (keyCode) {
		case 1:
			keyListener.moveUp();
			break;
		case 4:
			keyListener.moveRight();
			break;
		case 2:
			keyListener.moveDown();
			break;
		case 3:
			keyListener.moveLeft();
			break;
		case 5:
			keyListener.select();
			break;			
		}	
	}
	

}
