/*
 * Ties the SurfaceHolder lifecycle of an SDNativeView to its decoder. On creation the holder is
 * stored under layoutLock. If playback is already running, the known video size is re-applied;
 * otherwise the view's current size becomes the video size and the decoder starts. A size change
 * is accepted only when it matches the expected video size. Destruction stops any running
 * playback, reports completion code -9, and clears the holder and surface.
 */
package com.evmenex.video;

import android.util.Log;
import android.view.SurfaceHolder;

final class NativeSurfaceCallback implements SurfaceHolder.Callback {
    final SDNativeView nativeView;
    NativeSurfaceCallback(SDNativeView view) {
        nativeView = view;
    }
    
	@Override
	public final void surfaceCreated(SurfaceHolder holder)
	{
        Log.i("_ADJNI_", "SNV[" + ((nativeView.mediaplayer!=null)?nativeView.mediaplayer.fragment_id:0) + "]surfaceCreated2");
        nativeView.layoutLock.lock();
        nativeView.surfaceHolder = holder;
        nativeView.layoutLock.unlock();
        nativeView.surface = nativeView.getHolder().getSurface();
        if (nativeView.isPlaying)
        {
        	// The product test skips resizing while either video dimension is still zero. A resize
        	// is requested only when the view's measured size differs from the video size.
        	if (nativeView.videoWidth * nativeView.videoHeight > 0)
	            if (nativeView.getWidth() != nativeView.videoWidth || nativeView.getHeight() != nativeView.videoHeight)
	            	nativeView.updateVideoSize(nativeView.videoWidth, nativeView.videoHeight);
            return;
        }
        nativeView.videoWidth = nativeView.getWidth();
        nativeView.videoHeight = nativeView.getHeight();
        nativeView.startDecoder();
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
        Log.i("_ADJNI_", "SNV[" + ((nativeView.mediaplayer!=null)?nativeView.mediaplayer.fragment_id:0) + "]surfaceChanged2 to " + w + " x " + h);
        nativeView.layoutLock.lock();
        // Only a change to exactly the expected video size counts; intermediate sizes reported
        // during a resize are ignored. pendingSizeChanges is decremented only while positive, so
        // it never goes below zero.
        if (w > 0 && h > 0 && nativeView.videoWidth == w && nativeView.videoHeight == h)
        {
            nativeView.surfaceHolder = holder;
            nativeView.updateBitmap(true, w, h, false);
            nativeView.handler.removeMessages(1);
            nativeView.handler.sendEmptyMessage(1);
            nativeView.resetScreenLayout(1000);
            if (nativeView.pendingSizeChanges > 0) nativeView.pendingSizeChanges--;
        }
        nativeView.layoutLock.unlock();
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder)
	{
        Log.i("_ADJNI_", "SNV[" + ((nativeView.mediaplayer!=null)?nativeView.mediaplayer.fragment_id:0) + "]surfaceDestroyed2");
        if (nativeView.isPlaying)
        {
            nativeView.stopPlayback(0, true);
            if (nativeView.completionListener!=null)
            {
            	// surface lost while playing
            	nativeView.completionListener.onCompletion(-9);
            }
        }
        nativeView.onSurfaceDestroyed();
        nativeView.layoutLock.lock();
        // updateBitmap is told the surface is gone while the holder is still set, and both steps
        // happen under layoutLock so layout code never sees one without the other.
        nativeView.updateBitmap(false, nativeView.videoWidth, nativeView.videoHeight, false);
        nativeView.surfaceHolder = null;
        nativeView.layoutLock.unlock();
        nativeView.surface = null;
	}
}
