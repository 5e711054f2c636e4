/*
 * Asks an AirPlay receiver to stop the session's playback by sending POST /stop, over the
 * session's open control socket when it has one or otherwise over a new HttpURLConnection to the
 * service URL. A 200 fires onStopped, a 401 goes to the session's handleAuthChallenge, and any
 * other status fires onStopError. A thrown exception also fires onStopError and then disconnects
 * the session.
 */
package com.evmenex.droidsender.airplay;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.jmdns.ServiceInfo;

final class StopRequest implements Runnable {

	public StopRequest(AirPlayClient session, ServiceInfo server) {
		super();
		this.session = session;
		this.server = server;
	}

	final AirPlayClient session;

	/**
	 * Base of the request URL, used only when the session's controlSocket is null.
	 */
	private ServiceInfo server;

	public final void run() {
		InputStream inputStream = null;
		try {
			// at most two attempts; a 401 challenge may trigger the second one
			int count = 2;
			// If playbackState is already STATE_STOPPED, nothing is sent, and neither onStopped
			// nor onStopError fires.
			while (session.playbackState != AirPlayClient.STATE_STOPPED && count-- > 0) {
				int response = 0;

				if (session.controlSocket != null) {
					session.controlOut.write(("POST /stop HTTP/1.1" + "\r\n").getBytes());
					session.controlOut.write(("Content-Length: 0\r\n").getBytes());
					session.controlOut.write(("User-Agent: " + session.userAgent + "\r\n").getBytes());
					session.controlOut.write(("X-Apple-Session-ID: " + session.sessionId + "\r\n").getBytes());
					if (session.digestPassword != null && !"".equals(session.digestPassword))
						session.controlOut.write(("Authorization: "+ session.buildAuthorization("POST", "/stop", 0) + "\r\n").getBytes());
					session.controlOut.write(("\r\n").getBytes());
					session.controlOut.flush();

					// The status comes from readResponse, and the 401 branch below takes its
					// challenge from session.controlHeaders.
					response = session.readResponse(session.controlSocket);
					byte[] body = session.controlBody;
				} else {
					URL url = new URL(server.getURL() + "/stop");
					HttpURLConnection http = (HttpURLConnection) url.openConnection();
					http.setConnectTimeout(7000);
					http.setReadTimeout(7000);
					http.setRequestMethod("POST");
					http.setRequestProperty("Content-Length", "0");
					http.setRequestProperty("User-Agent", session.userAgent);
					http.setRequestProperty("X-Apple-Session-ID", session.sessionId);
					if (session.digestPassword != null && ! "".equals(session.digestPassword))
						http.setRequestProperty("Authorization", session.buildAuthorization("POST", "/stop", 0));					
					response = http.getResponseCode();
					// A 401 brings its challenge in this header, where the control path has it in
					// controlHeaders.
					session.controlHeaders = String.valueOf(http.getHeaderField("WWW-Authenticate"));

					byte[] recvBuf = new byte[2048];
					Arrays.fill(recvBuf, (byte) 0x00);
					// Only a 200 has a body to read; the stream of an error status throws.
					if (response == 200) {
						inputStream = http.getInputStream();
						inputStream.read(recvBuf);
						inputStream.close();
					}
				}
				if (response == 200) {
					if (session.listener != null)
						session.listener.onStopped();
					return;
				}
				if (response == 401) {
					// A false result retries while attempts remain; a true one, or a repeated 401,
					// ends run with no callback.
					if (!session.handleAuthChallenge(session.controlHeaders, 0))
						continue;
					return;
				}
				if (session.listener != null)
					session.listener.onStopError("AirPlay service responded HTTP " + response);
				return;
			}
		} catch (Exception E) {
			if (session.listener != null)
				session.listener.onStopError(E.getMessage());
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException ignored) {
				// Do nothing.
			}
			// Disconnect runs only on this exception path, after the listener has heard of the
			// failure; non-200 statuses never reach it.
			session.disconnect();
		}
	}
}
