package com.evmenex.droidsender.delegate;

import java.io.IOException;

/**
 * Sleeps via Global.do_sleep, optionally runs killall, then exits the process.
 */
final class KillAndExitThread extends Thread  {
	final int delaySeconds;
	final String processName;
	KillAndExitThread(int delaySeconds,String processName) {
		this.delaySeconds=delaySeconds;
		this.processName=processName;
	}
	@Override
	public final void run() {
		Global.do_sleep(delaySeconds);
		try{
			if(processName!=null && processName.length()>0)Runtime.getRuntime().exec("killall " + processName);
		}catch(IOException e){}
		// Reached even when exec fails. exec does not wait for killall to finish.
		System.exit(0);
	}
}
