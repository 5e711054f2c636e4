/*
 * Holds one shape drawn between two corners: the raw coordinates, the same corners kept as start
 * and end points, its type and paint, and a list of rectangles seeded with the corner-to-corner
 * rect.
 */
package com.evmenex.droidsender.doodle;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

final class GraphShape {
	final DoodleWindow.DoodleView view;

	public Paint paint;
	public float startX, startY, endX, endY;
	public DoodleWindow.DoodleView.GRAPH_TYPE type;

	public PointF anchor;

	PointF startPoint;
	PointF endPoint;
	boolean closed;
	List<RectF> rects;

	GraphShape(DoodleWindow.DoodleView doodleView, float x0, float y0, float x1, float y1, DoodleWindow.DoodleView.GRAPH_TYPE graphType, Paint shapePaint) {
		view = doodleView;
		anchor = new PointF();
		startPoint = new PointF();
		endPoint = new PointF();
		closed = false;
		rects = new ArrayList<>();
		startX = x0;
		startY = y0;
		endX = x1;
		endY = y1;
		type = graphType;
		paint = shapePaint;
		startPoint.x = x0;
		startPoint.y = y0;
		endPoint.x = x1;
		endPoint.y = y1;
		// The rect keeps the corners as given, so RectF leaves it unsorted when x1 < x0 or y1 <
		// y0.
		rects.add(new RectF(x0, y0, x1, y1));
	}
}
