/*
 * A TextureView for HD playback that measures like HdSurfaceView, using the video size only for
 * UNSPECIFIED specs, and toggles the media controller on touch.
 */
package com.evmenex.video;

import android.content.Context;
import android.view.MotionEvent;
import android.view.TextureView;

final class HdTextureView extends TextureView {
	final HDVideoView view;

	HdTextureView(HDVideoView view, Context context) {
		super(context);
		this.view = view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(view.videoWidth, widthMeasureSpec),
				getDefaultSize(view.videoHeight, heightMeasureSpec));
	}
	
	public boolean onTouchEvent(MotionEvent ev) {
		if (view.isInPlaybackState() && view.mediaController != null) {
			view.toggleMediaController();
			// Touches are never consumed; the toggle happens only in playback state with a
			// controller present.
			return false;
		}
	    return false;
	}
}
