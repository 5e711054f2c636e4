/*
 * A TextureView that is measured like the surface variant, from the owner's video width and height
 * through getDefaultSize. A touch toggles the media controller while the view is in a playback
 * state with a controller attached. onTouchEvent returns false, so the event is never consumed
 * here.
 */
package com.evmenex.video;

import android.content.Context;
import android.view.MotionEvent;
import android.view.TextureView;

final class VideoTextureView extends TextureView {
	final SDVideoView videoView;
	VideoTextureView(SDVideoView view, Context context) {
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

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if(videoView.isInPlaybackState() && videoView.mMediaController != null) videoView.toggleMediaController();
		return false;
	}
}
