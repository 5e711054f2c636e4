/*
 * Drives a once-per-second redraw loop: message 1 invalidates whichever of mSurfaceView or
 * mTextureView is set, then reposts itself 1000 ms later while mMediaPlayer exists and the view is
 * valid.
 */
package com.evmenex.video;

import android.os.Handler;
import android.os.Message;
import android.view.TextureView;

final class HdHandler extends Handler {
	final HDVideoView view;
	
	HdHandler(HDVideoView view) {
		this.view = view;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		// A message arriving while the mediaplayer is absent, exiting or in background is dropped
		// without reposting, which ends the loop.
		if(view.mediaplayer==null || view.mediaplayer.isExiting() || view.mediaplayer.inBackground != 0) {
			super.handleMessage(msg);
			return;
		}
		switch (msg.what) {
		case 1:
			if (view.mMediaPlayer != null && view.isValid()) {
				try{
					if(view.mSurfaceView!=null) {
						view.mSurfaceView.invalidate();
					}else if(view.mTextureView!=null) {
						TextureView tv = (TextureView) view.mTextureView;
						tv.invalidate();
					}
				}catch (Exception e) {
				}
				Message message = Message.obtain();
				message.what = 1;
				view.handler.sendMessageDelayed(message, 1000);
			}
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
