/*
 * Bundles one stroke's path with the paint it was drawn with and its drawing mode, tied to the
 * doodle view that made it.
 */
package com.evmenex.droidsender.doodle;

import android.graphics.Paint;
import android.graphics.Path;

final class DrawPath {
	final DoodleWindow.DoodleView view;

	public Paint paint;
	public Path path;
	public DoodleWindow.DoodleView.MODE mode;

	DrawPath(DoodleWindow.DoodleView doodleView, Path path, Paint paint, DoodleWindow.DoodleView.MODE mode) {
		view = doodleView;
		this.paint = paint;
		this.path = path;
		this.mode = mode;
	}
}
