/*
 * Repeats one pad key on a background thread while the pad is touched, spacing the rounds at least
 * repeatDelay milliseconds apart.
 */
package com.evmenex.droidsender.doodle;

final class RepeatActionThread extends Thread {
	final DirectionPadView pad;
	final int action;

	RepeatActionThread(DirectionPadView view, int action) {
		pad = view;
		this.action = action;
	}

	public final void run() {
		long time;
		while (pad.touching) {
			time = System.currentTimeMillis();			
			pad.dispatchKey(action);
			time = System.currentTimeMillis() - time;
			// With a 100 ms delay, a dispatch that took 30 ms is followed by a 70 ms sleep; a
			// dispatch slower than the delay repeats at once.
			if (time < pad.repeatDelay)
				try {
					Thread.sleep(pad.repeatDelay - time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
	}
}
