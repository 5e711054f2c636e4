/*
 * Opens and then watches the event channel on which the receiver reports playback state, for as
 * long as the client's eventSocket is still the socket this task was given. While the state is
 * STATE_CONNECTING it posts /reverse with an upgrade request; it then waits out STATE_BUFFERING,
 * and then follows the state until it becomes STATE_STOPPED. Following works either by calling
 * getPlaybackInfo every 500 ms or, when usePairedEvent is set, by reading messages from the
 * receiver on the event socket and answering each with 200 OK. When the task ends for any reason
 * and its socket is still the current one, it disconnects the client.
 */
package com.evmenex.droidsender.airplay;

import android.util.Log;

import com.evmenex.droidsender.delegate.Global;

import java.net.Socket;
import java.net.SocketTimeoutException;

final class ReverseEventTask implements Runnable {
    final AirPlayClient airPlay;
    private javax.jmdns.ServiceInfo server;
    /**
     * The socket this task serves; every loop stops once the client's eventSocket refers to
     * another socket, so the task of a replaced channel does not act on the new one.
     */
    private Socket socket;

    public ReverseEventTask(AirPlayClient airPlayClient, javax.jmdns.ServiceInfo service, Socket socket2) {
        airPlay = airPlayClient;
        this.server = service;
        this.socket = socket2;
    }

    @Override
    public final void run() {
        try {
            int responseCode = 0;
            byte[] body = null;
            // ask the receiver to open the reverse (event) channel
            while (this.airPlay.eventSocket != null && this.airPlay.eventSocket == this.socket && this.airPlay.playbackState == AirPlayClient.STATE_CONNECTING) {
                if (Global.mDebugLevel > 0) {
                    Log.v("_ADJNI_", "[AIRPLAY][E]reverse");
                }
                // The upgrade request goes out on eventOut, not on the control stream the other
                // tasks use.
                this.airPlay.eventOut.write("POST /reverse HTTP/1.1\r\n".getBytes());
                this.airPlay.eventOut.write("Upgrade: PTTH/1.0\r\n".getBytes());
                this.airPlay.eventOut.write("Connection: Upgrade\r\n".getBytes());
                this.airPlay.eventOut.write("Content-Length: 0\r\n".getBytes());
                this.airPlay.eventOut.write("X-Apple-Purpose: event\r\n".getBytes());
                this.airPlay.eventOut.write(("X-Apple-Session-ID: " + this.airPlay.sessionId + "\r\n").getBytes());
                this.airPlay.eventOut.write(("User-Agent: " + this.airPlay.userAgent + "\r\n").getBytes());
                if (this.airPlay.digestPassword != null && this.airPlay.digestPassword.length() > 0) {
                    // The event channel builds its authorization, and handles its challenge below,
                    // with 1 as the last argument, where the control requests use 0.
                    this.airPlay.eventOut.write(("Authorization: " + this.airPlay.buildAuthorization("POST", "/reverse", 1) + "\r\n").getBytes());
                }
                this.airPlay.eventOut.write("\r\n".getBytes());
                this.airPlay.eventOut.flush();
                try {
                    responseCode = this.airPlay.readResponse(this.airPlay.eventSocket);
                    byte[] reverseBody = this.airPlay.eventBody;
                } catch (SocketTimeoutException e) {
                    // no answer in time counts as accepted
                    responseCode = 200;
                }
                // Status 101 is the protocol switch. Like 200, it moves the state from connecting
                // to buffering, which ends this loop.
                if (responseCode == 200 || responseCode == 101) {
                    this.airPlay.playbackState = AirPlayClient.STATE_BUFFERING;
                } else if (responseCode != 401 || this.airPlay.handleAuthChallenge(this.airPlay.eventHeaders, 1)) {
                    this.airPlay.playbackState = AirPlayClient.STATE_STOPPED;
                }
            }
            // Buffering is held until something else changes it; this task only checks every 100 ms.
            while (this.airPlay.eventSocket != null && this.airPlay.eventSocket == this.socket && this.airPlay.playbackState == AirPlayClient.STATE_BUFFERING) {
                Global.do_sleep(100);
            }
            // follow playback state until stopped or the event socket is replaced
            while (this.airPlay.eventSocket != null && this.airPlay.eventSocket == this.socket && this.airPlay.playbackState != AirPlayClient.STATE_STOPPED) {
                if (!this.airPlay.usePairedEvent) {
                    // Without paired events the state is read through getPlaybackInfo on each 500
                    // ms pass.
                    this.airPlay.getPlaybackInfo(this.server);
                } else {
                    try {
                        responseCode = this.airPlay.readResponse(this.airPlay.eventSocket);
                        body = this.airPlay.eventBody;
                    } catch (SocketTimeoutException e2) {
                        responseCode = -1;
                    }
                    // Only a read that yields 0 is treated as an incoming event; a timeout's -1
                    // writes nothing back.
                    if (responseCode == 0) {
                        if (body != null && body.length > 0) {
                            String text = new String(body, "utf-8").toLowerCase();
                            if (text.contains("<key>state</key>")) {
                                // 16 is the length of <key>state</key>, so text2 starts right
                                // after the key; whichever of stopped or paused appears anywhere
                                // later decides, with stopped checked first.
                                String text2 = text.substring(text.indexOf("<key>state</key>") + 16);
                                // A stopped state ends the loop; paused maps to STATE_PAUSED, and
                                // any other state to STATE_PLAYING.
                                if (text2.contains("<string>stopped</string>")) {
                                    this.airPlay.playbackState = AirPlayClient.STATE_STOPPED;
                                } else if (text2.contains("<string>paused</string>")) {
                                    this.airPlay.playbackState = AirPlayClient.STATE_PAUSED;
                                } else {
                                    this.airPlay.playbackState = AirPlayClient.STATE_PLAYING;
                                }
                            }
                        }
                        // Each event read is answered with an empty 200 OK on the same socket,
                        // even when it held no state key.
                        this.airPlay.eventOut.write("HTTP/1.1 200 OK\r\n".getBytes());
                        this.airPlay.eventOut.write("Content-Length: 0\r\n".getBytes());
                        this.airPlay.eventOut.write("\r\n".getBytes());
                        this.airPlay.eventOut.flush();
                    }
                }
                Global.do_sleep(500);
            }
        } catch (Exception e3) {
        }
        // Exceptions leave the loops silently; after a 10 ms pause the client is disconnected only
        // if this task's socket is still the current event socket, so a newer channel is left
        // alone.
        Global.do_sleep(10);
        if (this.airPlay.eventSocket != null && this.airPlay.eventSocket == this.socket) {
            this.airPlay.disconnect();
        }
    }
}
