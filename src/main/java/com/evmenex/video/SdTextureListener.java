/*
 * Binds a TextureView's SurfaceTexture lifecycle to the SD player. When the texture becomes
 * available, it is wrapped in a new Surface, and a kept player is reattached or the video is
 * opened. Size changes start playback once surface and video match. Destruction releases both the
 * player and the Surface, and each new frame invalidates the view.
 */
package com.evmenex.video;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView.SurfaceTextureListener;

final class SdTextureListener implements SurfaceTextureListener {
	final SDVideoView view;

	SdTextureListener(SDVideoView view) {
		this.view = view;
	}

	public void onSurfaceTextureAvailable(SurfaceTexture st, int width,
                                          int height) {
        Log.i("_ADJNI_", "SVV["+(view.mediaplayer!=null?view.mediaplayer.fragment_id:0)+"]textureCreated1 to " + width + " x " + height);
		view.mSurface = new Surface(st);
		// Unlike SurfaceHolder creation, the size arrives together with the texture and is stored
		// at once.
		view.mSurfaceWidth = width;
		view.mSurfaceHeight = height;
		
		if (this.view.mMediaPlayer != null && view.mCurrentState == 6 && view.mTargetState == 7) {
			try{
				view.mMediaPlayer.setSurface(view.mSurface);
			}catch (Exception e) {
				e.printStackTrace();
			}
	        view.resume();
	    } else {
	    	view.openVideo();
	    }
	}

	public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width,
			int height) {
        Log.i("_ADJNI_", "SVV["+(view.mediaplayer!=null?view.mediaplayer.fragment_id:0)+"]textureChanged1 to " + width + " x " + height);
		view.mSurfaceWidth = width;
		view.mSurfaceHeight = height;

		boolean isValidState = (view.mTargetState == 3);
		boolean hasValidSize = (view.mVideoWidth == width && view.mVideoHeight == height);
		if (this.view.mMediaPlayer != null && isValidState && hasValidSize) {
			// A pending seek from preparation is applied before starting.
			if (view.mSeekWhenPrepared != 0) {
				view.seekTo(view.mSeekWhenPrepared);
			}
			view.start();
			if (view.mMediaController != null) {
				if (view.mMediaController.isShowing()) {
					view.mMediaController.hide();
				}
				view.mMediaController.show();
			}
		}
	}

	public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        Log.i("_ADJNI_", "SVV["+(view.mediaplayer!=null?view.mediaplayer.fragment_id:0)+"]textureDestroyed1");
        // The Surface is held in a local so it can still be released after mSurface is cleared.
        Surface surface = view.mSurface;
        view.mSurface = null;
		if (view.mMediaController != null) view.mMediaController.hide();
		
		// The player is kept when inBackground is 2 or the state is 6, and released otherwise;
		// with it the surface and its texture go.
		if(view.mediaplayer==null) return false;
		if(view.mediaplayer.inBackground==2) {
			return false;
		}

		if(view.mCurrentState!=6) {
			view.release(true);
			if (surface != null) surface.release();
			// Returning true lets TextureView release the SurfaceTexture; false leaves it alive
			// for the kept player to reuse.
			return true;
		}
		return false;
	}

	public void onSurfaceTextureUpdated(SurfaceTexture st) {
		try{
			// Called for every frame; any failure is ignored.
			view.invalidate();
		}catch (Exception e) {
		}
	}
}
