package com.evmenex.droidsender.delegate;

import android.content.Context;
import android.os.Handler;
import android.view.View;

final class ToastThread extends Thread{
	final int sessionId;
	final Context context;
	final String message;
	final View view;
	final int gravity;
	final int xOffset;
	final int yOffset;
	ToastThread(int sessionId,Context context, String message,View view,int gravity,int xOffset,int yOffset){
		this.sessionId=sessionId;
		this.context=context;
		this.message=message;
		this.view=view;
		this.gravity=gravity;
		this.xOffset=xOffset;
		this.yOffset=yOffset;
	}
	@Override
	public final void run() {
		// re-show the toast until the session changes or the remaining time runs out
		while(true){
			Global.toastLock.lock();
			// Repeats while the session matches and at least 100 remains. With infoToastTimeout
			// 7000 and durationNormal 3500, it posts twice and then stops.
			if(sessionId==Global.infoToastSessionId && Global.infoToastTimeout>=100){
				try{
					new Handler(context.getMainLooper()).post(new ToastRunnable(this));
				}catch(Exception ex1){}
	    		Global.infoToastTimeout-=Global.durationNormal;
	    		Global.toastLock.unlock();
			}else{
	    		Global.toastLock.unlock();
				break;
			}
    		// The lock is released before sleeping, so the main-thread runnable can acquire it.
    		Global.do_sleep(Global.durationNormal-100);
		}
	}
}
