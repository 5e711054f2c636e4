package com.evmenex.droidsender.delegate;

/**
 * Release and the exit callback run even if waitFor throws or is interrupted.
 */
final class ProcessWaitThread extends Thread {
	@Override
	public final void run() {
		try {
			Global.childProcess.waitFor();
        	} catch (Exception e){}
		Global.releaseChildProcess();
		Global.onChildProcessExit();
	}
}
