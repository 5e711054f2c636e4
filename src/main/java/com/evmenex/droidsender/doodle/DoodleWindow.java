package com.evmenex.droidsender.doodle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evmenex.droidsender.delegate.Global;
import com.evmenex.video.SDVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The doodle overlay over the player: a drawing surface under the doodle bar. It takes the bar's
 * choices (drawing on or off, rectangle or free line, colour, size, undo, clear, screenshot) and
 * sends the bar's and the D-pad's keys to the player's video view.
 */
public class DoodleWindow implements DoodleMenu.DoodleMenuListener {
	final Activity activity;
	public final FrameLayout layout;
	public final DoodleView doodleView;
	public final DoodleMenu menu;
	/** Where keys go: the player's video view, which hands them on to a mirroring sender. */
	public SDVideoView videoView = null;
	/** The last screenshot written. */
	public File lastShot = null;

	public DoodleWindow(Activity activity) {
		this.activity = activity;
		layout = new FrameLayout(activity);
		doodleView = new DoodleView(activity);
		layout.addView(doodleView, new FrameLayout.LayoutParams(-1, -1));
		menu = new DoodleMenu(activity, null);
		menu.setDoodleMenuListener(this);
		layout.addView(menu, new FrameLayout.LayoutParams(-2, -2));
	}

	public void show(ViewGroup parent) {
		parent.addView(layout, new ViewGroup.LayoutParams(-1, -1));
	}

	public void dismiss() {
		menu.clearMenu();
		if (layout.getParent() != null)
			((ViewGroup) layout.getParent()).removeView(layout);
	}

	public void onDrawMenuClick(int state) {
		doodleView.drawing = state == 1;
	}

	public void onDrawTypeChoice(int type) {
		doodleView.graphType = type == 1 ? DoodleView.GRAPH_TYPE.RECT : null;
	}

	public void onDrawColorChoice(int color) {
		doodleView.color = color;
	}

	public void onDrawSizeChoice(int size) {
		doodleView.size = size;
	}

	public void onDrawRevertPath() {
		if (!doodleView.strokes.isEmpty())
			doodleView.strokes.remove(doodleView.strokes.size() - 1);
		doodleView.invalidate();
	}

	public void onDrawClearPath() {
		doodleView.strokes.clear();
		doodleView.invalidate();
	}

	/** Captures the screen with the menus hidden, and saves it as a PNG under the storage path. */
	public void onDrawScreenShot() {
		menu.HideAllMenus();
		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		menu.RestoreAllMenus();
		File file = new File(Global.sdcardPath, "doodle_" + System.currentTimeMillis() + ".png");
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			lastShot = file;
		} catch (Exception e) {
			Log.w(Global.LOGTAG, "doodle screenshot: " + e);
		}
	}

	/** The D-pad's repeat calls from its own thread, so the key goes over the UI thread. */
	public void onDrawKeyPress(final int keyCode) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (videoView != null)
					videoView.putKeyEvent(keyCode, 0);
			}
		});
	}

	/** The drawing surface: free lines and rectangles, in the order drawn. */
	public class DoodleView extends View {
		public enum MODE { DRAW }

		public enum GRAPH_TYPE { RECT }

		boolean drawing = false;
		GRAPH_TYPE graphType = null;
		int color = DoodleMenu.def_pen_color;
		int size = 4;
		public final List<Object> strokes = new ArrayList<Object>();

		DoodleView(Context context) {
			super(context);
		}

		private Paint newPaint() {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(color);
			paint.setStrokeWidth(size);
			paint.setStyle(Paint.Style.STROKE);
			return paint;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (!drawing)
				return false;
			float x = event.getX(), y = event.getY();
			Object last = strokes.isEmpty() ? null : strokes.get(strokes.size() - 1);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (graphType == GRAPH_TYPE.RECT) {
					strokes.add(new GraphShape(this, x, y, x, y, graphType, newPaint()));
				} else {
					Path path = new Path();
					path.moveTo(x, y);
					strokes.add(new DrawPath(this, path, newPaint(), MODE.DRAW));
				}
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				if (last instanceof GraphShape) {
					GraphShape shape = (GraphShape) last;
					shape.endX = shape.endPoint.x = x;
					shape.endY = shape.endPoint.y = y;
					shape.rects.get(0).set(shape.startX, shape.startY, x, y);
				} else if (last instanceof DrawPath) {
					((DrawPath) last).path.lineTo(x, y);
				}
				break;
			}
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for (Object stroke : strokes) {
				if (stroke instanceof DrawPath)
					canvas.drawPath(((DrawPath) stroke).path, ((DrawPath) stroke).paint);
				else
					canvas.drawRect(((GraphShape) stroke).rects.get(0), ((GraphShape) stroke).paint);
			}
		}
	}
}
