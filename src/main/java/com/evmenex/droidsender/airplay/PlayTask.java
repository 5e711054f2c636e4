/*
 * Starts playback of a media URL on the receiver by posting a text/parameters body to /play, and
 * on success sets the session's playbackState to STATE_PLAYING. The body is built once and reused
 * by both attempts. Each attempt goes over the client's control socket if one is open, or over a
 * new HttpURLConnection otherwise. A 200 fires onPlayStarted; a 401 goes to handleAuthChallenge;
 * any other status or an exception sets the state to STATE_STOPPED and fires onPlayError.
 */
package com.evmenex.droidsender.airplay;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

final class PlayTask implements Runnable {
    final AirPlayClient airPlay;
    private javax.jmdns.ServiceInfo server;
    /**
     * The media address placed in the body; it is also passed back to every onPlayStarted and
     * onPlayError call.
     */
    private URL url;

    public PlayTask(AirPlayClient airPlayClient, URL location, javax.jmdns.ServiceInfo service) {
        airPlay = airPlayClient;
        this.url = location;
        this.server = service;
    }

    @Override
    public final void run() {
        int retries = 2;
        int responseCode = 0;
        InputStream is = null;
        try {
            StringBuilder content = new StringBuilder();
            content.append("Content-Location: ");
            content.append(this.url.toString());
            content.append("\n");
            content.append("Start-Position: 0\n");
            // The post-decrement check passes at 2 and at 1, so there are at most two attempts,
            // and retries is 0 during the second.
            while (this.airPlay.playbackState != AirPlayClient.STATE_STOPPED && retries-- > 0) {
                byte[] body;
                if (airPlay.controlSocket != null) {
                    this.airPlay.controlOut.write("POST /play HTTP/1.1\r\n".getBytes());
                    this.airPlay.controlOut.write(("Content-Length: " + content.length() + "\r\n").getBytes());
                    this.airPlay.controlOut.write("Content-Type: text/parameters\r\n".getBytes());
                    this.airPlay.controlOut.write(("X-Apple-Session-ID: " + this.airPlay.sessionId + "\r\n").getBytes());
                    this.airPlay.controlOut.write(("User-Agent: " + this.airPlay.userAgent + "\r\n").getBytes());
                    if (this.airPlay.digestPassword != null && this.airPlay.digestPassword.length() > 0) {
                        this.airPlay.controlOut.write(("Authorization: " + this.airPlay.buildAuthorization("POST", "/play", 0) + "\r\n").getBytes());
                    }
                    // The headers end with a blank line, and the parameters body follows on the
                    // same stream before the single flush.
                    this.airPlay.controlOut.write("\r\n".getBytes());
                    this.airPlay.controlOut.write(content.toString().getBytes());
                    this.airPlay.controlOut.flush();
                    // The flush has already sent headers and body, so readResponse waits only for
                    // the receiver's answer.
                    responseCode = this.airPlay.readResponse(this.airPlay.controlSocket);
                    body = this.airPlay.controlBody;
                } else {
                    HttpURLConnection connection = (HttpURLConnection) new URL(this.server.getURL() + "/play").openConnection();
                    connection.setDoInput(true);
                    // setDoOutput(true) lets getOutputStream carry the parameters body.
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(7000);
                    // Connect and read each give up after 7000 ms; a timeout throws and ends in
                    // the catch block.
                    connection.setReadTimeout(7000);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Length", String.valueOf(content.length()));
                    connection.setRequestProperty("Content-Type", "text/parameters");
                    connection.setRequestProperty("X-Apple-Session-ID", this.airPlay.sessionId);
                    connection.setRequestProperty("User-Agent", this.airPlay.userAgent);
                    if (this.airPlay.digestPassword != null && this.airPlay.digestPassword.length() > 0) {
                        connection.setRequestProperty("Authorization", this.airPlay.buildAuthorization("POST", "/play", 0));
                    }
                    BufferedOutputStream wr = new BufferedOutputStream(connection.getOutputStream());
                    wr.write(content.toString().getBytes());
                    // Closing the writer completes the body before getResponseCode requests the
                    // status.
                    wr.close();
                    responseCode = connection.getResponseCode();
                    // A 401 brings its challenge in this header, where the control path has it in
                    // controlHeaders.
                    this.airPlay.controlHeaders = String.valueOf(connection.getHeaderField("WWW-Authenticate"));
                    byte[] bufferData = new byte[2048];
                    Arrays.fill(bufferData, (byte) 0);
                    // Only a 200 has a body to read; the stream of an error status throws.
                    if (responseCode == 200) {
                        is = connection.getInputStream();
                        is.read(bufferData);
                        is.close();
                    }
                    body = bufferData;
                }
                if (responseCode == 200) {
                    // The session is now playing; the other tasks keep sending only while the state
                    // is not STATE_STOPPED.
                    this.airPlay.playbackState = AirPlayClient.STATE_PLAYING;
                    if (this.airPlay.listener != null) {
                        this.airPlay.listener.onPlayStarted(this.url);
                        return;
                    }
                    return;
                } else if (responseCode == 401) {
                    // After a 401 on the last attempt the state drops to STATE_STOPPED, so a session that
                    // never authenticates counts as stopped.
                    if (retries == 0) {
                        this.airPlay.playbackState = AirPlayClient.STATE_STOPPED;
                    }
                    // If handleAuthChallenge returns false, the loop runs again unless the state
                    // was just set to STATE_STOPPED, which ends it.
                    if (this.airPlay.handleAuthChallenge(this.airPlay.controlHeaders, 0)) {
                        return;
                    }
                } else {
                    // Any other status stops the session, so PauseRateTask, PlayRateTask and
                    // ScrubTask then send nothing until the state changes.
                    this.airPlay.playbackState = AirPlayClient.STATE_STOPPED;
                    if (this.airPlay.listener != null) {
                        this.airPlay.listener.onPlayError(this.url, "AirPlay service responded HTTP " + responseCode);
                        return;
                    }
                    return;
                }
            }
            return;
        } catch (Exception e) {
            // An exception, including a 7000 ms connect or read timeout, also stops the session
            // before onPlayError is called.
            this.airPlay.playbackState = AirPlayClient.STATE_STOPPED;
            if (this.airPlay.listener != null) {
                this.airPlay.listener.onPlayError(this.url, e.getMessage());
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
