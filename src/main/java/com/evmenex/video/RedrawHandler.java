/*
 * Keeps an SDVideoView's video surface repainting. Message 1 invalidates the SurfaceView, or the
 * TextureView when there is no SurfaceView, and then re-posts itself one second later through the
 * view's mHandler. The loop stops once the player or mediaplayer is gone, the view is not valid,
 * or the mediaplayer is exiting or in background, because those paths post no new message.
 */
package com.evmenex.video;

import android.os.Handler;
import android.os.Message;
import android.view.TextureView;

final class RedrawHandler extends Handler
{
    final SDVideoView videoView;

    RedrawHandler(SDVideoView view)
    {
        videoView = view;
    }

    @Override
    public final void handleMessage(Message message)
    {
        if (videoView.mediaplayer == null || videoView.mediaplayer.isExiting() || videoView.mediaplayer.inBackground!=0)
        {
            super.handleMessage(message);
            return;
        }

        switch (message.what)
        {
        case 1:
            if (videoView.mMediaPlayer!=null && videoView.isValid())
            {
                try {
                if (videoView.mSurfaceView != null)
                {
                    videoView.mSurfaceView.invalidate();
                }
                else if (videoView.mTextureView != null)
                {
                    ((TextureView)videoView.mTextureView).invalidate();
                }
                } catch(Exception e){}
                Message msg = Message.obtain();
                msg.what = 1;
                videoView.mHandler.sendMessageDelayed(msg, 1000);
            }
            break;
        }
        super.handleMessage(message);
    }
}
