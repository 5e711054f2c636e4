/*
 * Fetches the current playback position and duration with GET /scrub, stores them in milliseconds
 * on the client, and reports them through onProgress. Each attempt goes over the client's control
 * socket when it is open, or over a new HttpURLConnection otherwise. The second attempt happens
 * only after a 401 that handleAuthChallenge does not end. Other statuses and exceptions are
 * reported through onProgressError.
 */
package com.evmenex.droidsender.airplay;

import com.evmenex.droidsender.delegate.Global;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

final class ScrubTask implements Runnable {
    final AirPlayClient airPlay;
    private javax.jmdns.ServiceInfo server;

    public ScrubTask(AirPlayClient airPlayClient, javax.jmdns.ServiceInfo service) {
        airPlay = airPlayClient;
        this.server = service;
    }

    @Override
    public final void run() {
        // retries is 1 during the first pass and 0 during the second.
        int retries = 2;
        int responseCode = 0;
        InputStream is = null;
        try {
            // Runs only while playbackState is not STATE_STOPPED, so a stopped session sends no
            // scrub request. At most two attempts are made.
            while (this.airPlay.playbackState != AirPlayClient.STATE_STOPPED && retries-- > 0) {
                // body stays null unless a reply body was read, and that decides whether
                // durationMs and positionMs are updated below.
                byte[] body = null;
                if (airPlay.controlSocket != null) {
                    this.airPlay.controlOut.write("GET /scrub HTTP/1.1\r\n".getBytes());
                    this.airPlay.controlOut.write("Content-Length: 0\r\n".getBytes());
                    this.airPlay.controlOut.write(("User-Agent: " + this.airPlay.userAgent + "\r\n").getBytes());
                    this.airPlay.controlOut.write(("X-Apple-Session-ID: " + this.airPlay.sessionId + "\r\n").getBytes());
                    if (this.airPlay.digestPassword != null && this.airPlay.digestPassword.length() > 0) {
                        this.airPlay.controlOut.write(("Authorization: " + this.airPlay.buildAuthorization("GET", "/scrub", 0) + "\r\n").getBytes());
                    }
                    this.airPlay.controlOut.write("\r\n".getBytes());
                    this.airPlay.controlOut.flush();
                    // Flushing puts the request on the wire before readResponse blocks; the reply
                    // body is then taken from controlBody.
                    responseCode = this.airPlay.readResponse(this.airPlay.controlSocket);
                    body = this.airPlay.controlBody;
                } else {
                    HttpURLConnection connection = (HttpURLConnection) new URL(this.server.getURL() + "/scrub").openConnection();
                    // Connect and read each time out after 7000 ms; a timeout throws and is
                    // reported through onProgressError.
                    connection.setConnectTimeout(7000);
                    connection.setReadTimeout(7000);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Length", "0");
                    connection.setRequestProperty("User-Agent", this.airPlay.userAgent);
                    connection.setRequestProperty("X-Apple-Session-ID", this.airPlay.sessionId);
                    if (this.airPlay.digestPassword != null && this.airPlay.digestPassword.length() > 0) {
                        connection.setRequestProperty("Authorization", this.airPlay.buildAuthorization("GET", "/scrub", 0));
                    }
                    responseCode = connection.getResponseCode();
                    // A 401 brings its challenge in this header, where the control path has it in
                    // controlHeaders.
                    this.airPlay.controlHeaders = String.valueOf(connection.getHeaderField("WWW-Authenticate"));
                    byte[] bufferData = new byte[2048];
                    Arrays.fill(bufferData, (byte) 0);
                    // Only a 200 has a body to read; the stream of an error status throws.
                    if (responseCode == 200) {
                        is = connection.getInputStream();
                        // A read that returns 0 or -1 leaves body null; otherwise the zero-filled
                        // 2048-byte buffer holds the first chunk of the reply.
                        if (is.read(bufferData) > 0) {
                            body = bufferData;
                        }
                        is.close();
                    }
                }
                if (responseCode == 200) {
                    if (body != null && body.length > 0) {
                        // The text is lower-cased so the labels match in lower case; each value
                        // starts 10 characters past its label, the length of both "duration: " and
                        // "position: ".
                        String str = new String(body, "utf-8").toLowerCase();
                        float duration = Global.J_aotf(str.substring(str.indexOf("duration: ") + 10), 0.0f);
                        float position = Global.J_aotf(str.substring(str.indexOf("position: ") + 10), 0.0f);
                        // Seconds become milliseconds by multiplying by 1000 and truncating: 120.5
                        // gives 120500, and 30.25 gives 30250.
                        this.airPlay.durationMs = (int) (duration * 1000.0);
                        this.airPlay.positionMs = (int) (position * 1000.0);
                    }
                    // onProgress receives the stored fields, so a 200 without a body repeats the
                    // last known position and duration.
                    if (this.airPlay.listener != null) {
                        this.airPlay.listener.onProgress(this.airPlay.positionMs, this.airPlay.durationMs);
                        return;
                    }
                    return;
                } else if (responseCode == 401) {
                    // A 401 for which handleAuthChallenge returns true ends the task with no listener
                    // call.
                    if (this.airPlay.handleAuthChallenge(this.airPlay.controlHeaders, 0)) {
                        return;
                    }
                } else if (this.airPlay.listener != null) {
                    // Other statuses end the task with one onProgressError and no retry.
                    this.airPlay.listener.onProgressError("AirPlay service responded HTTP " + responseCode);
                    return;
                } else {
                    return;
                }
            }
            return;
        } catch (Exception e) {
            if (this.airPlay.listener != null) {
                // The exception message, which may be null, is passed on as the error text.
                this.airPlay.listener.onProgressError(e.getMessage());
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
