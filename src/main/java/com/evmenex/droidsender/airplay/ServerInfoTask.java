/*
 * Probes the receiver with GET /server-info and, on a 200 with a body, calls the client's connect
 * with the same service. It runs only while the session is STATE_STOPPED, the opposite of the
 * playback tasks, which run only while it is not. Each attempt uses the control socket if one is
 * open, or a new HttpURLConnection otherwise, and a 401 may lead to one more attempt. No listener
 * is called: failures and exceptions end the task without any report.
 */
package com.evmenex.droidsender.airplay;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

final class ServerInfoTask implements Runnable {
    final AirPlayClient airPlay;
    private javax.jmdns.ServiceInfo server;

    public ServerInfoTask(AirPlayClient airPlayClient, javax.jmdns.ServiceInfo service) {
        airPlay = airPlayClient;
        this.server = service;
    }

    @Override
    public final void run() {
        // Post-decrement allows two passes at most; the state is checked only at the top of each
        // pass.
        int retries = 2;
        int responseCode = 0;
        InputStream inputStream = null;
        try {
            // a 401 answer gets one more attempt with fresh authorization
            while (this.airPlay.playbackState == AirPlayClient.STATE_STOPPED && retries-- > 0) {
                byte[] body = null;
                // Over the control socket the reply body comes from controlBody after
                // readResponse; if that is null, a 200 does not lead to connect.
                if (airPlay.controlSocket != null) {
                    this.airPlay.controlOut.write("GET /server-info HTTP/1.1\r\n".getBytes());
                    this.airPlay.controlOut.write("Content-Length: 0\r\n".getBytes());
                    this.airPlay.controlOut.write(("User-Agent: " + this.airPlay.userAgent + "\r\n").getBytes());
                    this.airPlay.controlOut.write(("X-Apple-Session-ID: " + this.airPlay.sessionId + "\r\n").getBytes());
                    if (this.airPlay.digestPassword != null && this.airPlay.digestPassword.length() > 0) {
                        this.airPlay.controlOut.write(("Authorization: " + this.airPlay.buildAuthorization("GET", "/server-info", 0) + "\r\n").getBytes());
                    }
                    this.airPlay.controlOut.write("\r\n".getBytes());
                    this.airPlay.controlOut.flush();
                    responseCode = this.airPlay.readResponse(this.airPlay.controlSocket);
                    body = this.airPlay.controlBody;
                } else {
                    HttpURLConnection connection = (HttpURLConnection) new URL(this.server.getURL() + "/server-info").openConnection();
                    // Connect and read each time out after 7000 ms; a timeout throws into the
                    // silent catch block.
                    connection.setConnectTimeout(7000);
                    connection.setReadTimeout(7000);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Length", "0");
                    connection.setRequestProperty("User-Agent", this.airPlay.userAgent);
                    connection.setRequestProperty("X-Apple-Session-ID", this.airPlay.sessionId);
                    if (this.airPlay.digestPassword != null && this.airPlay.digestPassword.length() > 0) {
                        connection.setRequestProperty("Authorization", this.airPlay.buildAuthorization("GET", "/server-info", 0));
                    }
                    responseCode = connection.getResponseCode();
                    // A 401 brings its challenge in this header, where the control path has it in
                    // controlHeaders.
                    this.airPlay.controlHeaders = String.valueOf(connection.getHeaderField("WWW-Authenticate"));
                    // The buffer is zero-filled, so bytes past what one read() returns stay 0.
                    // Only the first read, up to 2048 bytes, of a 200 is kept; the stream of an
                    // error status throws.
                    byte[] bufferData = new byte[2048];
                    Arrays.fill(bufferData, (byte) 0);
                    if (responseCode == 200) {
                        inputStream = connection.getInputStream();
                        if (inputStream.read(bufferData) > 0) {
                            body = bufferData;
                        }
                        inputStream.close();
                    }
                }
                // Only a 200 with a body is handed to connect. A 200 without one ends the task
                // silently, as does any status other than 401.
                if (responseCode == 200) {
                    if (body != null && body.length > 0) {
                        // The body's content is not examined; its presence alone decides, so any
                        // non-empty reply leads to connect.
                        this.airPlay.connect(this.server);
                        return;
                    }
                    return;
                } else if (responseCode != 401 || this.airPlay.handleAuthChallenge(this.airPlay.controlHeaders, 0)) {
                    return;
                }
            }
            return;
        } catch (Exception e) {
            // Exceptions are swallowed; only the input stream is closed, and no listener hears of
            // the failure.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e2) {
            }
        }
    }
}
