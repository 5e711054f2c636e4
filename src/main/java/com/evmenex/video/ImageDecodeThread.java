/*
 * Decodes the pending image on this thread through loadBitmap. If its session is still current, it
 * posts message 21 to waxHandler on success and reports the error code to
 * hDVideoView.decodeImageDone.
 */
package com.evmenex.video;

import android.os.Message;

import com.evmenex.droidsender.delegate.Global;

final class ImageDecodeThread extends Thread{
	final HDImageView view;
	
	ImageDecodeThread(HDImageView view) {
		this.view = view;
	}

	@Override
	public void run() {
		try {
            // Source and session id are read once up front, so a request that replaces them
            // mid-decode cannot mix with this one.
            String pending_source = view.pendingSource;
            int pending_sessionid = view.pendingSessionId;
            int errorcode = view.loadBitmap(pending_source, pending_sessionid);

            // a newer image request has replaced this one
            if (pending_sessionid != view.g_sessionId) return;

            // The post is skipped on failure or while the mediaplayer is exiting or in background,
            // yet decodeImageDone is still called.
            if (errorcode == 0 && view.mediaplayer != null && !view.mediaplayer.isExiting()
                    && view.mediaplayer.inBackground == 0) {
                Message message = Message.obtain();
                message.arg1 = pending_sessionid;
                message.what = 21;
                view.mediaplayer.waxHandler.sendMessage(message);
                Global.do_sleep(100);
            }

            if (view.mediaplayer != null && view.mediaplayer.hDVideoView != null) {
                view.mediaplayer.hDVideoView.decodeImageDone(errorcode);
            }

		}catch (Exception e) {

		}
	}	
}
