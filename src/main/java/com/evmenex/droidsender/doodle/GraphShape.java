package com.evmenex.droidsender.doodle;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A shape between a start and end point. The points are also copied into startPoint and endPoint,
 * and rects starts with one rectangle spanning them.
 */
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

	GraphShape(DoodleWindow.DoodleView doodleview, float f, float f1, float f2, float f3, DoodleWindow.DoodleView.GRAPH_TYPE graph_type, Paint paint1) {
		view = doodleview;
		anchor = new PointF();
		startPoint = new PointF();
		endPoint = new PointF();
		closed = false;
		rects = new ArrayList<>();
		startX = f;
		startY = f1;
		endX = f2;
		endY = f3;
		type = graph_type;
		paint = paint1;
		startPoint.x = f;
		startPoint.y = f1;
		endPoint.x = f2;
		endPoint.y = f3;
		// RectF keeps the edges as given, so a drag up or to the left gives left greater than
		// right.
		rects.add(new android.graphics.RectF(f, f1, f2, f3));
	}
}
