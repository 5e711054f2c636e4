package com.evmenex.droidsender.doodle;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One drawn stroke: its path, the paint it is drawn with, and its mode, all held by reference.
 */
final class DrawPath {
	final DoodleWindow.DoodleView view;

	public Paint paint;
	public Path path;
	public DoodleWindow.DoodleView.MODE mode;

	DrawPath(DoodleWindow.DoodleView doodleview, Path path1, Paint paint1, DoodleWindow.DoodleView.MODE mode1) {
		view = doodleview;
		paint = paint1;
		path = path1;
		mode = mode1;
	}
}
