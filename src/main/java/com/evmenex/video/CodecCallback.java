/*
 * Receives asynchronous MediaCodec events for an SDNativeView. Free input buffer indices are
 * pushed onto the view's freeInputIndices, and filled output buffers go to releaseOutput. Both
 * buffer events are ignored unless the view is playing and its codec field is non-null. A format
 * change passes the decoded width and height to vc.
 */
package com.evmenex.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.evmenex.utils.Config;

final class CodecCallback extends MediaCodec.Callback {
    final SDNativeView nativeView;

    CodecCallback(SDNativeView view) {
        nativeView = view;
    }

    @Override
    public final void onInputBufferAvailable(MediaCodec codec, int index) {
    	if (nativeView.isPlaying && nativeView.codec!=null)
    	{
            nativeView.freeInputIndices.push(index);
    	}
    }

    @Override
    public final void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info)
    {
    	if (nativeView.isPlaying && nativeView.codec!=null)
    	{
            nativeView.releaseOutput(index);
    	}
    }

    @Override
    public final void onOutputFormatChanged(MediaCodec codec, MediaFormat format)
    {
    	int w, h;
    	w = format.getInteger(MediaFormat.KEY_WIDTH);
    	h = format.getInteger(MediaFormat.KEY_HEIGHT);
    	// With MIRROR_HWDEC_LOCK_WH set, a reported size more than 32 pixels off the configured
    	// size in either dimension is replaced by the configured size. For example, with 1920x1080
    	// configured, a report of 1920x1088 is kept, while a report of 1280x720 becomes 1920x1080.
    	if (Config.MIRROR_HWDEC_LOCK_WH && (Math.abs(w - nativeView.configWidth)>32 || Math.abs(h - nativeView.configHeight)>32))
    	{
    		w = nativeView.configWidth;
    		h = nativeView.configHeight;
    	}
    	nativeView.vc(w, h, 1);
    }

    @Override
    public final void onError(MediaCodec codec, MediaCodec.CodecException e) {
        Log.i("_ADJNI_", "SNV[" + ((nativeView.mediaplayer!=null)?nativeView.mediaplayer.fragment_id:0) + "]MC onError(): " + e);
    }
}
