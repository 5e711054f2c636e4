/*
 * A SurfaceView measured through getDefaultSize: an UNSPECIFIED spec takes the video size
 * (videoWidth 1280 gives 1280), while an AT_MOST or EXACTLY spec takes the spec size.
 */
package com.evmenex.video;

import android.content.Context;
import android.view.SurfaceView;

final class HdSurfaceView extends SurfaceView {
	final HDVideoView view;

	HdSurfaceView(HDVideoView view, Context context) {
		super(context);
		this.view = view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(view.videoWidth, widthMeasureSpec),
				getDefaultSize(view.videoHeight, heightMeasureSpec));
	}
}
