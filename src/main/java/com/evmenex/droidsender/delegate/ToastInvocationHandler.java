package com.evmenex.droidsender.delegate;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ToastInvocationHandler implements InvocationHandler {
	final ToastRunnable runnable;
	ToastInvocationHandler(ToastRunnable runnable){
		this.runnable=runnable;
	}
	@Override
	public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
		// enqueue toasts as the system package so they show while app notifications are disabled
		if ("enqueueToast".equals(method.getName())|| "enqueueToastEx".equals(method.getName())) {
			// Only these two methods have args[0] rewritten.
			args[0] = "android";
 		}
 		// Every call is forwarded to the saved service, including the rewritten enqueue calls.
 		return method.invoke(Global.notificationService, args);
	}
}
