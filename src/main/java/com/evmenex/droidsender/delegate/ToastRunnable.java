package com.evmenex.droidsender.delegate;

import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

final class ToastRunnable implements Runnable{
	final ToastThread thread;
	ToastRunnable(ToastThread thread){
		this.thread=thread;
	}
	@Override
	public final void run() {
    	// Holding toastLock keeps the session check and the replacement of infoToast atomic with
    	// respect to ToastThread's countdown.
    	Global.toastLock.lock();
		try{
	    	// Runnables posted for an earlier session do nothing.
	    	if(thread.sessionId==Global.infoToastSessionId){
	    		Global.infoToast=Toast.makeText(thread.context, thread.message,Toast.LENGTH_LONG);
	    		if(thread.view!=null){
	    			try{
		    			Global.infoToast.setGravity(thread.gravity, thread.xOffset, thread.yOffset);
		    			Global.infoToast.setView(thread.view);
	    			}catch(Exception ex){}
	    		}
	            if(!Global.isNotificationEnabled(thread.context)){
	        	    try	{
	        	        Method getService=Toast.class.getDeclaredMethod("getService");
		        		getService.setAccessible(true);
			            // The proxy is installed only once. Later toasts reuse the stored
			            // notificationService.
			            if(Global.notificationService==null){
			                Global.notificationService=getService.invoke(null);
			                
			                Class<?> iNotificationManagerClass= Class.forName("android.app.INotificationManager");
			                // Let's create the proxy object
			                Object monitor= Proxy.newProxyInstance(Global.infoToast.getClass().getClassLoader(), new Class[]{iNotificationManagerClass}, new ToastInvocationHandler(ToastRunnable.this));
			                // Lets swap the sService field to our new proxy object
							Field sService = Toast.class.getDeclaredField("sService");
							sService.setAccessible(true);
							sService.set(null, monitor);
			            }
	    		    } catch (Exception ex) 
	    			{
	    			}
	            }
		    	// Runs even if the reflection above threw, since those exceptions are swallowed.
		    	Global.infoToast.show();
	    	}
		}catch (Exception e){
		}
		Global.toastLock.unlock();
	}
}
