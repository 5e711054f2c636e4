/*
 * Uploads one image to the AirPlay receiver with PUT /photo, taken either from a file or from a
 * byte array, and reports whether it was shown. Exactly one of file and data is non-null, fixed by
 * the constructor that built the task. Each attempt writes the headers and the image over the
 * client's control socket when one is open, or otherwise over a new HttpURLConnection to the
 * service address. A 200 marks the session as playing and fires onPhotoShown; a 401 goes to
 * handleAuthChallenge for at most one more attempt; any other status or an exception marks it
 * stopped and fires onPhotoError.
 */
package com.evmenex.droidsender.airplay;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

final class PhotoUploadTask implements Runnable {
    final AirPlayClient airPlay;
    /**
     * Set only by the File constructor and null when the photo came as bytes; that null is then
     * what onPhotoShown and onPhotoError receive.
     */
    private File file;
    /**
     * Set only by the byte-array constructor; null when a file is sent.
     */
    private byte[] data;
    private javax.jmdns.ServiceInfo server;
    /**
     * Sent unchanged as the X-Apple-Transition header on every attempt.
     */
    private String transition;

    public PhotoUploadTask(AirPlayClient airPlayClient, byte[] data, javax.jmdns.ServiceInfo service, String transition) {
        airPlay = airPlayClient;
        this.file = null;
        this.data = data;
        this.server = service;
        this.transition = transition;
    }

    public PhotoUploadTask(AirPlayClient airPlayClient, File file, javax.jmdns.ServiceInfo service, String transition) {
        airPlay = airPlayClient;
        this.data = null;
        this.file = file;
        this.server = service;
        this.transition = transition;
    }

    @Override
    public final void run() {
        // retries-- passes at 2 and at 1, so retries is 1 during the first pass and 0 during the
        // second, which is the value the 401 branch tests.
        int retries = 2;
        int responseCode = 0;
        InputStream is = null;
        try {
            while (this.airPlay.playbackState != AirPlayClient.STATE_STOPPED && retries-- > 0) {
                if (this.airPlay.controlSocket != null) {
                    this.airPlay.controlOut.write("PUT /photo HTTP/1.1\r\n".getBytes());
                    // Content-Length comes from the file's size on disk or the array length, and
                    // the bytes that follow must match it; a 50000-byte file is declared as 50000
                    // and then sent in reads such as 32768 and 17232.
                    this.airPlay.controlOut.write(("Content-Length: " + (this.file != null ? this.file.length() : this.data.length) + "\r\n").getBytes());
                    // The asset key header takes the client's eventSessionId, while the session
                    // header takes sessionId.
                    this.airPlay.controlOut.write(("X-Apple-AssetKey: " + this.airPlay.eventSessionId + "\r\n").getBytes());
                    this.airPlay.controlOut.write(("X-Apple-Session-ID: " + this.airPlay.sessionId + "\r\n").getBytes());
                    this.airPlay.controlOut.write(("X-Apple-Transition: " + this.transition + "\r\n").getBytes());
                    this.airPlay.controlOut.write(("User-Agent: " + this.airPlay.userAgent + "\r\n").getBytes());
                    if (this.airPlay.digestPassword != null && this.airPlay.digestPassword.length() > 0) {
                        this.airPlay.controlOut.write(("Authorization: " + this.airPlay.buildAuthorization("PUT", "/photo", 0) + "\r\n").getBytes());
                    }
                    // The blank line ends the headers; the image bytes follow directly on the same
                    // stream.
                    this.airPlay.controlOut.write("\r\n".getBytes());
                    if (this.file != null) {
                        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(this.file));
                        // The file is streamed in 32768-byte chunks, so an image is never held in
                        // memory whole. Each write sends only the bytes actually read.
                        byte[] bufferData = new byte[32768];
                        while (true) {
                            int read = bis.read(bufferData);
                            if (read == -1) {
                                break;
                            }
                            this.airPlay.controlOut.write(bufferData, 0, read);
                        }
                        bis.close();
                    } else if (this.data != null) {
                        this.airPlay.controlOut.write(this.data, 0, this.data.length);
                    }
                    // The flush comes after the whole body, so readResponse only starts waiting
                    // once the receiver has the full image.
                    this.airPlay.controlOut.flush();
                    responseCode = this.airPlay.readResponse(this.airPlay.controlSocket);
                } else {
                    HttpURLConnection connection = (HttpURLConnection) new URL(this.server.getURL() + "/photo").openConnection();
                    connection.setDoInput(true);
                    // setDoOutput(true) is needed before getOutputStream can carry the image.
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(7000);
                    connection.setReadTimeout(7000);
                    connection.setRequestMethod("PUT");
                    connection.setRequestProperty("Content-Length", String.valueOf(this.file != null ? this.file.length() : this.data.length));
                    connection.setRequestProperty("X-Apple-AssetKey", this.airPlay.eventSessionId);
                    connection.setRequestProperty("X-Apple-Session-ID", this.airPlay.sessionId);
                    connection.setRequestProperty("X-Apple-Transition", this.transition);
                    connection.setRequestProperty("User-Agent", this.airPlay.userAgent);
                    if (this.airPlay.digestPassword != null && this.airPlay.digestPassword.length() > 0) {
                        connection.setRequestProperty("Authorization", this.airPlay.buildAuthorization("PUT", "/photo", 0));
                    }
                    BufferedOutputStream wr = new BufferedOutputStream(connection.getOutputStream());
                    if (this.file != null) {
                        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(this.file));
                        byte[] bufferData = new byte[32768];
                        while (true) {
                            int read = bis.read(bufferData);
                            if (read == -1) {
                                break;
                            }
                            wr.write(bufferData, 0, read);
                        }
                        bis.close();
                    } else if (this.data != null) {
                        wr.write(this.data, 0, this.data.length);
                    }
                    // Closing the writer finishes the upload before getResponseCode asks for the
                    // status.
                    wr.close();
                    responseCode = connection.getResponseCode();
                    // A 401 brings its challenge in this header, where the control path has it in
                    // controlHeaders.
                    this.airPlay.controlHeaders = String.valueOf(connection.getHeaderField("WWW-Authenticate"));
                    byte[] bufferData = new byte[2048];
                    Arrays.fill(bufferData, (byte) 0);
                    // The reply of a 200 is read into a local buffer and not used; only the status
                    // matters. The stream of an error status throws.
                    if (responseCode == 200) {
                        is = connection.getInputStream();
                        is.read(bufferData);
                        is.close();
                    }
                }
                if (responseCode == 200) {
                    // A shown photo counts as playing, as PlayTask's started video does.
                    this.airPlay.playbackState = AirPlayClient.STATE_PLAYING;
                    if (this.airPlay.listener != null) {
                        this.airPlay.listener.onPhotoShown(this.file);
                        return;
                    }
                    return;
                } else if (responseCode == 401) {
                    // On the second attempt retries is already 0, so a second 401 leaves the
                    // session stopped whether or not handleAuthChallenge returns true; if it
                    // returns false, the loop ends on the stopped state.
                    if (retries == 0) {
                        this.airPlay.playbackState = AirPlayClient.STATE_STOPPED;
                    }
                    if (this.airPlay.handleAuthChallenge(this.airPlay.controlHeaders, 0)) {
                        return;
                    }
                } else {
                    // Any status other than 200 or 401 stops the session before the error is
                    // reported, so PlayRateTask, PauseRateTask and ScrubTask then send nothing.
                    this.airPlay.playbackState = AirPlayClient.STATE_STOPPED;
                    if (this.airPlay.listener != null) {
                        this.airPlay.listener.onPhotoError(this.file, "AirPlay service responded HTTP " + responseCode);
                        return;
                    }
                    return;
                }
            }
        } catch (Exception e) {
            // An exception, such as a missing file or a connect or read timeout after 7000 ms,
            // also marks the session stopped.
            this.airPlay.playbackState = AirPlayClient.STATE_STOPPED;
            if (this.airPlay.listener != null) {
                this.airPlay.listener.onPhotoError(this.file, e.getMessage());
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
