package com.evmenex.video;

import android.os.Handler;
import android.os.Message;

import com.evmenex.utils.Config;

/**
 * Layout work of an SDNativeView that must run on the thread that made it: the video layout (1),
 * a rotation (2, arg1 degrees), the on-screen location (5), the layout again after a resume (6)
 * and a one-time nudge of the layout that some devices need to redraw (7).
 */
final class MessageHandler extends Handler
{
	final SDNativeView view;

	MessageHandler(SDNativeView view)
	{
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (view.mediaplayer == null || view.mediaplayer.isExiting())
		{
			super.handleMessage(msg);
			return;
		}
		switch (msg.what)
		{
		case SDNativeView.MSG_SET_LAYOUT:
		case 6:
			view.setVideoLayout(view.layoutMode, view.layoutRatio);
			break;
		case SDNativeView.MSG_SET_ROTATION:
			view.setVideoRotation(msg.arg1);
			if (view.pendingSizeChanges > 0)
				view.pendingSizeChanges--;
			break;
		case 5:
			view.setScreenLocation();
			break;
		case 7:
			// arg1 0 shifts the picture by layoutResetOffset, 1 puts it back.
			if (msg.arg1 == 0)
			{
				view.setTranslationX(view.layoutResetOffset);
				sendMessageDelayed(obtainMessage(7, 1, 0), Config.MIRROR_RESETLAYOUT_DELAY);
			}
			else
				view.setTranslationX(0);
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
