/*
 * Asks the receiver for /playback-info and sets the client's playbackState from the rate in the
 * reply. It uses raw HTTP on the control socket when that is open, and a separate
 * HttpURLConnection to the service URL otherwise. There are at most two attempts: the second runs
 * only after a 401 for which handleAuthChallenge returns false, so it carries a digest header.
 * Playback within one second of the known duration is marked STOPPED.
 */
package com.evmenex.droidsender.airplay;

import com.evmenex.droidsender.delegate.Global;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.jmdns.ServiceInfo;

final class PlaybackInfoTask implements Runnable {

	final AirPlayClient client;
	private ServiceInfo device;

	public PlaybackInfoTask(AirPlayClient pc, ServiceInfo dev) {
		client = pc;
		device = dev;
	}

	public final void run() {
		InputStream resIn = null;
		try {
			// Two attempts: the first plus one retry after a digest challenge.
			int comTries = 2;
			// The loop also ends as soon as disconnect sets the state to STOPPED.
			while ((client.playbackState != AirPlayClient.STATE_STOPPED)
					&& (comTries-- > 0)) {
				byte[] resBytes = null;
				int responseCode = -1;
				if (client.controlSocket != null) {
					client.controlOut.write("GET /playback-info HTTP/1.1\r\n".getBytes());
					client.controlOut.write("Content-Length: 0\r\n".getBytes());
					client.controlOut.write(("User-Agent: " + client.userAgent
							+ "\r\n").getBytes());
					client.controlOut
							.write(("X-Apple-Session-ID: " + client.sessionId
									+ "\r\n").getBytes());
					// The Authorization header is sent only once a non-empty password is held.
					if ((client.digestPassword != null)
							&& (client.digestPassword.length() > 0))
						client.controlOut
								.write(("Authorization: " + client
										.buildAuthorization("GET",
												"/playback-info", 0)
										+ "\r\n").getBytes());
					client.controlOut.write("\r\n".getBytes());
					client.controlOut.flush();
					// readResponse fills controlHeaders, which handleAuthChallenge reads on a 401.
					responseCode = client.readResponse(client.controlSocket);
					resBytes = client.controlBody;
				} else {
					HttpURLConnection con = (HttpURLConnection) new URL(
							device.getURL() + "/playback-info")
							.openConnection();
					con.setConnectTimeout(7000);
					con.setReadTimeout(7000);
					con.setRequestMethod("GET");
					con.setRequestProperty("Content-Length", "0");
					con.setRequestProperty("User-Agent", client.userAgent);
					con.setRequestProperty("X-Apple-Session-ID",
							client.sessionId);
					if ((client.digestPassword != null)
							&& (client.digestPassword.length() > 0))
						con.setRequestProperty("Authorization",
								client.buildAuthorization("GET",
										"/playback-info", 0));
					responseCode = con.getResponseCode();
					// A 401 brings its challenge in this header, where the control path has it in
					// controlHeaders.
					client.controlHeaders = String.valueOf(con.getHeaderField("WWW-Authenticate"));
					// The body is read with a single read of at most 2048 bytes.
					resBytes = new byte[2048];
					Arrays.fill(resBytes, (byte) 0);
					// Only a 200 has a body to read; the stream of an error status throws.
					if (responseCode == 200) {
						resIn = con.getInputStream();
						if (resIn.read(resBytes) <= 0)
							resBytes = null;
						resIn.close();
					}
				}
				if (responseCode == 200) {
					if ((resBytes != null) && (resBytes.length > 0)) {
						// The body is lowercased so the tag search ignores case; the text after
						// <real> goes to Global.J_aoti, and only a result of 1 counts as playing.
						String resBody = new String(resBytes, "utf-8")
								.toLowerCase();
						String rateTag = "<key>rate</key>";
						resBody = resBody.substring(resBody.indexOf(rateTag)
								+ rateTag.length());
						rateTag = "<real>";
						resBody = resBody.substring(resBody.indexOf(rateTag)
								+ rateTag.length());
						int rate = Global.J_aoti(resBody, 0);
						if (rate == 1) {
							client.playbackState = AirPlayClient.STATE_PLAYING;
							// Example: durationMs 60000 and positionMs 59500 give 60500 > 60000,
							// so the state is STOPPED whatever the rate.
							if ((client.durationMs > 0)
									&& (client.positionMs + 1000 > client.durationMs))
								client.playbackState = AirPlayClient.STATE_STOPPED;
						} else {
							client.playbackState = AirPlayClient.STATE_PAUSED;
							if ((client.durationMs > 0)
									&& (client.positionMs + 1000 > client.durationMs))
								client.playbackState = AirPlayClient.STATE_STOPPED;
						}
					}
				} else {
					// Retries only when the challenge left credentials to try; the comTries count
					// still limits the loop.
					if ((responseCode == 401)
							&& (!(client.handleAuthChallenge(client.controlHeaders, 0))))
						continue;
				}
				// Any result other than a retryable 401 ends the task after one attempt.
				return;
			}
		} catch (Exception e) {
			// The stream is also closed here when a read fails.
			try {
				if (resIn != null)
					resIn.close();
			} catch (IOException e1) {
			}
		}
	}
}
