/*
 * A SurfaceView that measures itself from the owning view's video size. getDefaultSize uses
 * mVideoWidth and mVideoHeight under an unspecified measure spec, and otherwise takes the size the
 * parent offers.
 */
package com.evmenex.video;

import android.content.Context;
import android.view.SurfaceView;

final class VideoSurfaceView extends SurfaceView {
	final SDVideoView videoView;
	VideoSurfaceView(SDVideoView view, Context context) {
		super(context);
		videoView = view;
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(
			getDefaultSize(videoView.mVideoWidth, widthMeasureSpec),
        	getDefaultSize(videoView.mVideoHeight, heightMeasureSpec)
		);
	}
}
