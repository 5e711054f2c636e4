/*
 * Moves playback of an AirPlay session to a new position by sending POST /scrub with the session's
 * user agent and session ID, plus an Authorization header when a digest password is set. The
 * request goes over the session's open control socket when there is one, otherwise over a new
 * HttpURLConnection to the service URL. A 200 fires onScrubbed, a 401 goes to the session's
 * handleAuthChallenge, and any other status or thrown exception fires onScrubError.
 */
package com.evmenex.droidsender.airplay;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

import javax.jmdns.ServiceInfo;

final class ScrubRequest implements Runnable {

	public ScrubRequest(AirPlayClient session, int position, ServiceInfo server) {
		super();
		this.session = session;
		this.position = position;
		this.server = server;
	}

	/**
	 * Shared with the session: this reads its connection, headers, credentials, state and
	 * listener, and writes controlHeaders on the HTTP path.
	 */
	final AirPlayClient session;

	int position;

	private ServiceInfo server;

	public final void run() {
		InputStream inputStream = null;
		try {
			// at most two attempts; a 401 challenge may trigger the second one
			int count = 2;
			// If playbackState is STATE_STOPPED the loop ends, and no listener callback fires.
			while (session.playbackState != AirPlayClient.STATE_STOPPED && count-- > 0) {
				int response = 0;

				if (session.controlSocket != null) {
					// The position is split into whole units and thousandths and sent with six
					// decimals, so 83456 is sent as 83.456000 and 5007 as 5.007000.
					session.controlOut.write(("POST /scrub?position=" + position / 1000 + "."
							+ String.format(Locale.US, "%03d", position % 1000) + "000" + " HTTP/1.1\r\n").getBytes());
					session.controlOut.write(("Content-Length: 0\r\n").getBytes());
					session.controlOut.write(("User-Agent: " + session.userAgent + "\r\n").getBytes());
					session.controlOut.write(("X-Apple-Session-ID: " + session.sessionId + "\r\n").getBytes());
					if (session.digestPassword != null && !"".equals(session.digestPassword))
						session.controlOut.write(("Authorization: "+ session.buildAuthorization("POST", "/scrub", 0) + "\r\n").getBytes());
					session.controlOut.write(("\r\n").getBytes());
					session.controlOut.flush();

					response = session.readResponse(session.controlSocket);
					byte[] body = session.controlBody;
				} else {
					URL url = new URL(server.getURL() + "/scrub?position=" + position / 1000 + "."
							+ String.format(Locale.US, "%03d", position % 1000) + "000");
					HttpURLConnection http = (HttpURLConnection) url.openConnection();
					// Connect and read each give up after 7000 ms, and the resulting exception is
					// reported through onScrubError.
					http.setConnectTimeout(7000);
					http.setReadTimeout(7000);
					http.setRequestMethod("POST");
					http.setRequestProperty("Content-Length", "0");
					http.setRequestProperty("User-Agent", session.userAgent);
					http.setRequestProperty("X-Apple-Session-ID", session.sessionId);
					if (session.digestPassword != null && ! "".equals(session.digestPassword))
						http.setRequestProperty("Authorization", session.buildAuthorization("POST", "/scrub", 0));					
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
						session.listener.onScrubbed();
					return;
				}
				if (response == 401) {
					// A false result retries while attempts remain; a true one, or a second failed
					// attempt, ends run with no listener callback.
					if (!session.handleAuthChallenge(session.controlHeaders, 0))
						continue;
					return;
				}
				if (session.listener != null)
					session.listener.onScrubError("AirPlay service responded HTTP " + response);
				return;
			}
		} catch (Exception E) {
			if (session.listener != null)
				session.listener.onScrubError(E.getMessage());
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException ignored) {
				// Do nothing.
			}
		}
	}
}
