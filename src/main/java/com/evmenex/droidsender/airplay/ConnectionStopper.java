/*
 * Stops the client's worker thread from a separate thread; disconnect starts it and clears worker
 * 100 ms later.
 */
package com.evmenex.droidsender.airplay;

final class ConnectionStopper extends Thread {

	final AirPlayClient client;

	ConnectionStopper(AirPlayClient client) {
		super();
		this.client = client;
	}

	@SuppressWarnings("deprecation")
	public final void run() {
		try {
			if (client.worker != null)
				client.worker.stop();
		} catch (Exception e) {
		}
	}
}
