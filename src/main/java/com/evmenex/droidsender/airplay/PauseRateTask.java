/*
 * Asks the AirPlay receiver to pause by posting a playback rate of zero to /rate, then reports the
 * result to the client's listener. Each attempt goes over the client's open control socket when
 * there is one, written as raw HTTP and answered through readResponse; otherwise it uses a new
 * HttpURLConnection to the address from the service record. A 200 fires onPaused, a 401 is handed
 * to handleAuthChallenge and may lead to one more attempt, and any other status or an exception
 * fires onPauseError. The task only reads the client's session fields and writes controlHeaders;
 * it never changes playbackState.
 */
package com.evmenex.droidsender.airplay;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

final class PauseRateTask implements Runnable {
    /**
     * Shared client whose sockets, session headers, digest password and listener every attempt
     * uses.
     */
    final AirPlayClient airPlay;
    private javax.jmdns.ServiceInfo server;

    public PauseRateTask(AirPlayClient airPlayClient, javax.jmdns.ServiceInfo service) {
        airPlay = airPlayClient;
        this.server = service;
    }

    @Override
    public final void run() {
        byte[] body;
        // Two attempts at most: the post-decrement test passes at 2 and at 1 and fails at 0.
        int retries = 2;
        int responseCode = 0;
        InputStream is = null;
        try {
            // Nothing is sent once playbackState is STATE_STOPPED, so pausing a stopped session does
            // nothing and tells no listener.
            while (this.airPlay.playbackState != AirPlayClient.STATE_STOPPED && retries-- > 0) {
                if (airPlay.controlSocket != null) {
                    this.airPlay.controlOut.write("POST /rate?value=0.000000 HTTP/1.1\r\n".getBytes());
                    this.airPlay.controlOut.write("Content-Length: 0\r\n".getBytes());
                    this.airPlay.controlOut.write(("User-Agent: " + this.airPlay.userAgent + "\r\n").getBytes());
                    this.airPlay.controlOut.write(("X-Apple-Session-ID: " + this.airPlay.sessionId + "\r\n").getBytes());
                    // Authorization is added only when a non-empty digest password is set, and it
                    // is built again on each attempt rather than reused.
                    if (this.airPlay.digestPassword != null && this.airPlay.digestPassword.length() > 0) {
                        this.airPlay.controlOut.write(("Authorization: " + this.airPlay.buildAuthorization("POST", "/rate", 0) + "\r\n").getBytes());
                    }
                    // The blank line ends the header block; with Content-Length 0 no body follows.
                    this.airPlay.controlOut.write("\r\n".getBytes());
                    // Flushing pushes the whole request out before readResponse blocks on the
                    // reply from the same socket.
                    this.airPlay.controlOut.flush();
                    responseCode = this.airPlay.readResponse(this.airPlay.controlSocket);
                    body = this.airPlay.controlBody;
                } else {
                    HttpURLConnection connection = (HttpURLConnection) new URL(this.server.getURL() + "/rate?value=0.000000").openConnection();
                    // Connect and read each give up after 7000 ms; a timeout throws and ends the
                    // task through onPauseError.
                    connection.setConnectTimeout(7000);
                    connection.setReadTimeout(7000);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Length", "0");
                    connection.setRequestProperty("User-Agent", this.airPlay.userAgent);
                    connection.setRequestProperty("X-Apple-Session-ID", this.airPlay.sessionId);
                    if (this.airPlay.digestPassword != null && this.airPlay.digestPassword.length() > 0) {
                        connection.setRequestProperty("Authorization", this.airPlay.buildAuthorization("POST", "/rate", 0));
                    }
                    // getResponseCode sends the request and waits for the status line.
                    responseCode = connection.getResponseCode();
                    // A 401 brings its challenge in this header, where the control path has it in
                    // controlHeaders.
                    this.airPlay.controlHeaders = String.valueOf(connection.getHeaderField("WWW-Authenticate"));
                    byte[] bufferData = new byte[2048];
                    Arrays.fill(bufferData, (byte) 0);
                    // The reply body of a 200 is read but not used; the 200 status alone confirms
                    // the pause. The stream of an error status throws.
                    if (responseCode == 200) {
                        is = connection.getInputStream();
                        is.read(bufferData);
                        is.close();
                    }
                    body = bufferData;
                }
                // A 200 ends the task at once; with no listener set the result is dropped
                // silently.
                if (responseCode == 200) {
                    if (this.airPlay.listener != null) {
                        this.airPlay.listener.onPaused();
                        return;
                    }
                    return;
                } else if (responseCode == 401) {
                    // If handleAuthChallenge returns false the loop goes round for the second
                    // attempt; a second 401 that is also not handled leaves the loop with no
                    // listener call at all.
                    if (this.airPlay.handleAuthChallenge(this.airPlay.controlHeaders, 0)) {
                        return;
                    }
                } else if (this.airPlay.listener != null) {
                    this.airPlay.listener.onPauseError("AirPlay service responded HTTP " + responseCode);
                    return;
                } else {
                    return;
                }
            }
            return;
        } catch (Exception e) {
            // getMessage may be null, and that value is passed to onPauseError as is.
            if (this.airPlay.listener != null) {
                this.airPlay.listener.onPauseError(e.getMessage());
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e2) {
            }
        }
    }
}
