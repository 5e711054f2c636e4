/*
 * Sends photos and video commands to an AirPlay receiver over two sockets: a control channel and
 * an event channel. Each public upload or play call first runs connect. connect tries to open a
 * paired socket through PairingClient and falls back to a plain socket, then gets an event port
 * and starts a ReverseEventTask on the event channel. Requests are queued as Runnable tasks, such
 * as PlaybackInfoTask, on a one-thread executor; they use the shared streams, readResponse and the
 * playbackState, positionMs and durationMs fields. Digest state is kept per channel, index 0 for
 * control and 1 for event, and disconnect resets everything so the next connect starts over.
 */
package com.evmenex.droidsender.airplay;

import android.util.Log;

import com.evmenex.droidsender.airplay.pairing.PairingClient;
import com.evmenex.droidsender.delegate.Global;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.jmdns.ServiceInfo;

public final class AirPlayClient {

    /**
     * Created by connect as a one-thread scheduled pool and cleared by disconnect; getQueueSize
     * casts it to ThreadPoolExecutor, which the scheduled pool extends.
     */
    private ExecutorService executor = null;
    private final static int MAX_RETRIES = 3;
    private final static int TIMEOUT_MS = 7000;
    /**
     * Set once in the static block and handed to every PairingClient this class builds.
     */
    private static String pairingKey;
    private PairingClient pairing = null;
    private Socket pairedControlSocket = null;
    private Socket pairedEventSocket = null;
    /**
     * Three states: "" means no PIN is waiting, a non-empty value is sent on the next pairing, and
     * null marks a failed pairing so setPairingPin stores the next PIN here.
     */
    private String pairingPin = "";
    /**
     * Port taken from the service URL in connect; connectEventChannel compares the event port with
     * it to decide whether the event channel must pair too.
     */
    private int port = 0;
    Socket controlSocket = null;
    BufferedOutputStream controlOut = null;
    BufferedInputStream controlIn = null;
    /**
     * Body and raw header text of the last message readResponse read from the control socket; each
     * read clears them first, and the body stays null when there is no Content-Length.
     */
    byte[] controlBody = null;
    String controlHeaders = "";
    private int eventPort = 0;
    Socket eventSocket = null;
    BufferedOutputStream eventOut = null;
    BufferedInputStream eventIn = null;
    byte[] eventBody = null;
    String eventHeaders = "";
    /**
     * Thread running ReverseEventTask; while it is non-null connectEventChannel starts no second
     * one, and ConnectionStopper stops it.
     */
    Thread worker = null;
    /**
     * Set to true only when the event channel uses a port other than the control port.
     */
    boolean usePairedEvent = false;
    String digestUsername = "AirPlay";
    /**
     * An empty value means no credentials; handleAuthChallenge sets it to null after a rejection,
     * which lets setPairingPin store the next PIN as the password.
     */
    String digestPassword = "";
    /**
     * Digest realm and nonce, index 0 for the control channel and 1 for the event channel; the
     * event channel copies the control values when it opens.
     */
    String[] realms = { "AirPlay", "AirPlay" };
    String[] nonces = { "", "" };
    String userAgent = "MediaControl/1.0";
    String sessionId = "";
    String eventSessionId = "";
    /**
     * Playback state codes; PlaybackInfoTask maps the receiver's rate onto PLAYING, PAUSED or
     * STOPPED, and connect moves to CONNECTING while the channels open.
     */
    static final int STATE_STOPPED = -1;
    static final int STATE_PAUSED = 0;
    static final int STATE_PLAYING = 1;
    static final int STATE_CONNECTING = 2;
    static final int STATE_BUFFERING = 3;
    /**
     * Read and written by the calling thread, the executor thread and the worker; the wait in
     * connectEventChannel ends when another thread moves it out of STATE_CONNECTING.
     */
    int playbackState = STATE_STOPPED;
    int durationMs = 0;
    int positionMs = 0;
    AirPlayListener listener = null;

    /**
     * Without a listener, auth and state callbacks are skipped, since each use checks for null.
     */
    public AirPlayClient() {
        this(null);
    }

    public AirPlayClient(AirPlayListener l) {
        listener = l;
    }

    static {
        pairingKey = "PAIRING_ID@PRIVATE_KEY_HEX";
    }

    public final void disconnect() {
        // State is reset first because a running PlaybackInfoTask loops only while playbackState
        // is not STATE_STOPPED.
        positionMs = 0;
        durationMs = 0;
        playbackState = STATE_STOPPED;
        try {
            if (executor != null)
                executor.shutdownNow();
        } catch (Exception e) {
        }
        // With no executor, submitTask drops every task until connect creates a new one.
        executor = null;
        try {
            if (controlSocket != null) {
                try {
                    controlOut.close();
                    controlIn.close();
                } catch (Exception e) {
                }
                controlSocket.close();
            }
        } catch (Exception e) {
        }
        // When pairing worked, the paired sockets are the same objects as controlSocket and
        // eventSocket, so they are already closed above and only need clearing.
        pairedControlSocket = null;
        controlSocket = null;
        try {
            if (eventSocket != null) {
                try {
                    eventOut.close();
                    eventIn.close();
                } catch (Exception e) {
                }
                eventSocket.close();
            }
        } catch (Exception e) {
        }
        pairedEventSocket = null;
        eventSocket = null;
        // A null pairing makes the next connect build a new PairingClient and pair again.
        pairing = null;
        // ConnectionStopper reads client.worker, so worker is cleared only after the stopper has
        // had 100 ms to run.
        ConnectionStopper stopper = new ConnectionStopper(this);
        stopper.start();
        Global.do_sleep(100);
        worker = null;
        Log.v("_ADJNI_", "[AIRPLAY]destroy client");
    }

    /**
     * Returns true once the control channel is open, reusing sockets that already exist; returns
     * false after a failed pairing, when the listener is asked for credentials; any other failure
     * disconnects and rethrows.
     */
    boolean connect(ServiceInfo remote) throws Exception {
        try {
            URL connURL = new URL(remote.getURL());
            port = connURL.getPort();
            if (executor == null)
                executor = Executors.newScheduledThreadPool(1);
            if (pairing == null)
                pairing = new PairingClient(new InetSocketAddress(connURL.getHost(),
                        port), pairingKey);
            if (pairedControlSocket == null) {
                try {
                    // A PIN from setPairingPin is sent only on this pairing attempt.
                    if ((pairingPin != null) && (pairingPin.length() > 0))
                        pairing.setPin(pairingPin);
                    pairedControlSocket = pairing.openPairedSocket();
                    // The PIN is used up, so a later pairing does not resend it.
                    pairingPin = "";
                    userAgent = "AirPlay/320.20";
                } catch (Exception e) {
                    Log.v("_ADJNI_", "[AIRPLAY]pair client");
                    // null tells setPairingPin that the next PIN belongs to pairing, not to digest
                    // auth.
                    pairingPin = null;
                    playbackState = STATE_STOPPED;
                    try {
                        if (pairedControlSocket != null)
                            pairedControlSocket.close();
                    } catch (Exception closeError) {
                    }
                    pairedControlSocket = null;
                    // The PairingClient is kept but reset, so the next connect can pair with a new
                    // PIN.
                    pairing.reset();
                    if (listener != null)
                        listener.onAuthRequired();
                    return false;
                }
            }
            if (controlSocket == null) {
                Log.v("_ADJNI_", "[AIRPLAY][C]init connnection for " + port);
                // A paired socket becomes the control socket; a plain TCP socket is opened only
                // when none is available.
                if (pairedControlSocket != null) {
                    controlSocket = pairedControlSocket;
                } else {
                    controlSocket = new Socket(connURL.getHost(), port);
                }
                // Each blocking read in readResponse on this channel waits at most TIMEOUT_MS, 7
                // seconds.
                controlSocket.setSoTimeout(TIMEOUT_MS);
                controlOut = new BufferedOutputStream(controlSocket
                        .getOutputStream());
                controlIn = new BufferedInputStream(controlSocket
                        .getInputStream());
                // The control channel starts with the default realm and no nonce, so no stale
                // challenge is answered.
                realms[0] = "AirPlay";
                nonces[0] = "";
                playbackState = STATE_CONNECTING;
                // A negative result means no event channel is opened; 0 makes connectEventChannel
                // use the control port.
                int eventListenPort = PairingClient.setupEventPort(controlSocket,
                        connURL.getHost(), new int[] { 120 });
                if (eventListenPort >= 0)
                    connectEventChannel(remote, eventListenPort);
            }
            return true;
        } catch (Exception e) {
            // A channel that failed to open leaves no half-open session: the next connect opens
            // both again.
            disconnect();
            throw e;
        } finally {
        }
    }

    /**
     * Opens the event channel and starts the worker on it, then waits until the connection leaves
     * STATE_CONNECTING or TIMEOUT_MS passes.
     */
    void connectEventChannel(ServiceInfo remote, int eventPort) throws IOException {
        try {
            URL connURL = new URL(remote.getURL());
            // Example: a port of 0 from setupEventPort gives eventPort = port, so the event
            // channel shares the control port and needs its own paired socket.
            if (eventPort > 0)
                this.eventPort = eventPort;
            else
                this.eventPort = connURL.getPort();
            // A failed second pairing is not fatal: the socket is cleared and a plain socket is
            // opened below.
            if ((this.eventPort == port) && (pairedEventSocket == null)) {
                try {
                    pairedEventSocket = pairing.openPairedSocket();
                } catch (Exception e) {
                    try {
                        if (pairedEventSocket != null)
                            pairedEventSocket.close();
                    } catch (Exception closeError) {
                    }
                    pairedEventSocket = null;
                }
            }
            if (eventSocket == null) {
                Log.v("_ADJNI_", "[AIRPLAY][E]init connection2 for "
                        + this.eventPort);
                if (pairedEventSocket != null) {
                    eventSocket = pairedEventSocket;
                } else {
                    eventSocket = new Socket(connURL.getHost(), this.eventPort);
                }
                eventSocket.setSoTimeout(TIMEOUT_MS);
                eventOut = new BufferedOutputStream(eventSocket
                        .getOutputStream());
                eventIn = new BufferedInputStream(eventSocket.getInputStream());
                this.usePairedEvent = false;
                // Each new event connection gets fresh session IDs; the event channel then starts
                // from the control channel's digest realm and nonce.
                sessionId = UUID.randomUUID().toString();
                eventSessionId = UUID.randomUUID().toString();
                realms[1] = realms[0];
                nonces[1] = nonces[0];
            }
            // The worker is started only once per connection, even if this method runs again.
            if ((eventSocket != null) && (worker == null)) {
                // On a separate port the state goes to BUFFERING, which also skips the wait loop
                // below because it only runs while CONNECTING.
                if (this.eventPort != port) {
                    this.usePairedEvent = true;
                    playbackState = STATE_BUFFERING;
                }
                worker = new Thread(new ReverseEventTask(this, remote,
                        eventSocket));
                worker.start();
                // Polls in 10 ms steps, at most 700 of them for TIMEOUT_MS of 7000.
                for (int i = TIMEOUT_MS; ((i > 0) && (playbackState == STATE_CONNECTING)); i -= 10)
                    Global.do_sleep(10);
            }
        } finally {
        }
    }

    /**
     * Counts tasks still waiting in the queue, not the one running; returns 0 with no executor or
     * when the cast fails.
     */
    private int getQueueSize() {
        try {
            if (executor == null)
                return 0;
            ThreadPoolExecutor exe = (ThreadPoolExecutor) executor;
            return exe.getQueue().size();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * With an empty queue the task is submitted at once. Otherwise a task with waitQueueEmpty
     * false is dropped, and one with true polls every 10 ms for up to TIMEOUT_MS and is then
     * submitted even if the queue never empties.
     */
    private void submitTask(Runnable task, boolean waitQueueEmpty) {
        if (getQueueSize() > 0) {
            if (!waitQueueEmpty)
                return;
            for (int i = TIMEOUT_MS; (i > 0) && (getQueueSize() > 0); i -= 10)
                Global.do_sleep(10);
        }
        // After disconnect the executor is null and the task is silently dropped.
        if (executor != null)
            executor.submit(task);
    }

    // Reads the header lines and the body of one message from the given channel.
    // Returns the status code, 0 for an incoming request, or -1 if none was read.
    int readResponse(Socket conn) throws IOException {
        try {
            int responseCode = -1;
            BufferedInputStream in = null;
            // The channel is picked by identity; any other socket leaves in null, so nothing is
            // read and -1 is returned.
            if (conn == controlSocket) {
                controlHeaders = "";
                controlBody = null;
                in = controlIn;
            } else if (conn == eventSocket) {
                eventHeaders = "";
                eventBody = null;
                in = eventIn;
            }
            if (in != null) {
                int httpLen = 0;
                int idx = 0;
                // The header is read one byte at a time, so the stream is never consumed past the
                // end of the header.
                byte[] httpBuf = new byte[2048];
                Arrays.fill(httpBuf, (byte)0);
                while (in.read(httpBuf, idx, 1) > 0) {
                    idx++;
                    // A line is complete when its last byte is LF, with or without a CR before it.
                    if ((((idx > 1) && (httpBuf[(idx - 1)] == 10))
                                && (httpBuf[(idx - 2)] == 13))
                            || ((idx > 0) && (httpBuf[(idx - 1)] == 10))) {
                        String headerLine = new String(httpBuf, 0, idx,
                                "utf-8").toLowerCase();
                        // The line is lowercased, so a request line from the receiver gives 0, and
                        // a status line such as "http/1.1 401 unauthorized" gives substring(9) =
                        // "401 unauthorized", passed to Global.J_aoti with 500 as the second
                        // argument.
                        if ((headerLine.startsWith("post /"))
                                || (headerLine.startsWith("put /"))
                                || (headerLine.startsWith("get /"))) {
                            responseCode = 0;
                        } else if ((!headerLine.startsWith("http/1."))
                                && (!headerLine.startsWith("rtsp/1."))) {
                            // "content-length: " is 16 characters long, so substring(16) starts at
                            // the number text.
                            if (headerLine.startsWith("content-length: ")) {
                                String hLen = headerLine.substring(16);
                                httpLen = Global.J_aoti(hLen, 0);
                            }
                        } else
                            responseCode = Global.J_aoti(headerLine.substring(9), 500);
                        // A line of only CRLF or LF, 2 bytes or fewer, ends the header and is not
                        // stored.
                        if ((idx <= 2) && (httpBuf[(idx - 1)] == 10))
                            break;
                        if (Global.mDebugLevel > 0)
                            if (conn == controlSocket)
                                Log.v("_ADJNI_", "[AIRPLAY][C]" + headerLine);
                            else
                                Log.v("_ADJNI_", "[AIRPLAY][E]" + headerLine);
                        // Header text is stored as received, not lowercased, because
                        // handleAuthChallenge looks for lowercase realm= and nonce= keys in the
                        // same case the receiver sent.
                        if (conn == controlSocket)
                            controlHeaders = (controlHeaders + new String(
                                    httpBuf, 0, idx, "utf-8"));
                        else if (conn == eventSocket)
                            eventHeaders = (eventHeaders + new String(httpBuf,
                                    0, idx, "utf-8"));
                        idx = 0;
                        Arrays.fill(httpBuf, (byte)0);
                    }
                }
                // The body is read in chunks of up to 2048 bytes until Content-Length bytes arrive
                // or the stream ends, in which case it is shorter.
                if (httpLen > 0) {
                    ByteArrayOutputStream bodyOut = new ByteArrayOutputStream();
                    int remaining = httpLen;
                    int n;
                    Arrays.fill(httpBuf, (byte)0);
                    while ((remaining > 0)
                            && ((n = in.read(httpBuf, 0,
                                    Math.min(httpBuf.length, remaining))) > 0)) {
                        bodyOut.write(httpBuf, 0, n);
                        remaining -= n;
                    }
                    if (conn == controlSocket)
                        controlBody = bodyOut.toByteArray();
                    else if (conn == eventSocket)
                        eventBody = bodyOut.toByteArray();
                }
            }
            return responseCode;
        } finally {
        }
    }

    /**
     * After a failed pairing the PIN goes to pairingPin; after a rejected digest challenge it goes
     * to digestPassword; otherwise it is ignored.
     */
    public final void setPairingPin(String pin) {
        if (pairingPin == null)
            pairingPin = pin;
        else if (digestPassword == null)
            digestPassword = pin;
    }

    /**
     * Exceptions are swallowed; connect has already disconnected when it throws.
     */
    public final void putImage(File image, ServiceInfo remote, String transMode) {
        try {
            if (remote == null)
                throw new Exception("Not connected to AirPlay service");
            // A task is queued only when connect returns true, so a pending pairing PIN request
            // skips it.
            if (connect(remote)) {
                if (Global.mDebugLevel > 0)
                    Log.v("_ADJNI_", "[AIRPLAY][C]putImage");
                submitTask(new PhotoUploadTask(this, image, remote,
                        transMode), true);
            }
        } catch (Exception e) {
        }
    }

    public final void putRawImage(byte[] image, ServiceInfo remote, String transMode) {
        try {
            if (remote == null)
                throw new Exception("Not connected to AirPlay service");
            if (connect(remote)) {
                if (Global.mDebugLevel > 0)
                    Log.v("_ADJNI_", "[AIRPLAY][C]putRawImage");
                submitTask(new PhotoUploadTask(this, image, remote,
                        transMode), true);
            }
        } catch (Exception e) {
        }
    }

    public final void playVideo(URL media, ServiceInfo remote) {
        try {
            if (remote == null)
                throw new Exception("Not connected to AirPlay service");
            if (connect(remote)) {
                if (Global.mDebugLevel > 0)
                    Log.v("_ADJNI_", "[AIRPLAY][C]playVideo");
                submitTask(new PlayTask(this, media, remote), true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike play and upload, this does not connect first, and a null remote disconnects the whole
     * session.
     */
    public final void stopVideo(ServiceInfo remote) {
        try {
            if (remote == null)
                throw new Exception("Not connected to AirPlay service");
            if (Global.mDebugLevel > 0)
                Log.v("_ADJNI_", "[AIRPLAY][C]stopVideo");
            submitTask(new StopRequest(this, remote), true);
        } catch (Exception e) {
            disconnect();
        }
    }

    public final void pauseVideo(ServiceInfo remote) {
        try {
            if (remote == null)
                throw new Exception("Not connected to AirPlay service");
            if (Global.mDebugLevel > 0)
                Log.v("_ADJNI_", "[AIRPLAY][C]pauseVideo");
            // Pause, resume and seek do not connect; with no executor their tasks are dropped.
            submitTask(new PauseRateTask(this, remote), true);
        } catch (Exception e) {
        }
    }

    public final void resumeVideo(ServiceInfo remote) {
        try {
            if (remote == null)
                throw new Exception("Not connected to AirPlay service");
            if (Global.mDebugLevel > 0)
                Log.v("_ADJNI_", "[AIRPLAY][C]resumeVideo");
            submitTask(new PlayRateTask(this, remote), true);
        } catch (Exception e) {
        }
    }

    public final void seekVideo(int position, ServiceInfo remote) {
        try {
            if (remote == null)
                throw new Exception("Not connected to AirPlay service");
            if (Global.mDebugLevel > 0)
                Log.v("_ADJNI_", "[AIRPLAY][C]seekVideo to " + position);
            submitTask(new ScrubRequest(this, position, remote), true);
        } catch (Exception e) {
        }
    }

    public final void getTime(ServiceInfo remote) {
        try {
            if (remote == null)
                throw new Exception("Not connected to AirPlay service");
            if (Global.mDebugLevel > 0)
                Log.v("_ADJNI_", "[AIRPLAY][C]getTime");
            // Polls pass false, so they are skipped while other tasks are waiting rather than
            // piling up.
            submitTask(new ScrubTask(this, remote), false);
        } catch (Exception e) {
        }
    }

    public final void getPlaybackInfo(ServiceInfo remote) {
        try {
            if (remote == null)
                throw new Exception("Not connected to AirPlay service");
            if (Global.mDebugLevel > 0)
                Log.v("_ADJNI_", "[AIRPLAY][C]getPlaybackInfo");
            submitTask(new PlaybackInfoTask(this, remote), false);
        } catch (Exception e) {
        }
    }

    /**
     * CONNECTING and BUFFERING are reported to the listener as "PLAYING"; the listener is notified
     * on every call, even with no change.
     */
    public final int getState() {
        String returnState = "PLAYING";
        if (playbackState == STATE_STOPPED)
            returnState = "STOPPED";
        else if (playbackState == STATE_PAUSED)
            returnState = "PAUSED_PLAYBACK";
        if (listener != null)
            listener.onStateChanged(returnState);
        return playbackState;
    }

    @SuppressWarnings("unused")
    private void getServerInfo(ServiceInfo remote) {
        try {
            if (remote == null)
                throw new Exception("Not connected to AirPlay service");
            if (Global.mDebugLevel > 0)
                Log.v("_ADJNI_", "[AIRPLAY][C]getServerInfo");
            submitTask(new ServerInfoTask(this, remote), true);
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("unused")
    private void parseDigestChallenge(String authToken, int channel) {
        if ((authToken != null) && (authToken.length() > 0)) {
            if (authToken.contains("realm=")) {
                String tmp = authToken.substring(authToken.indexOf("realm=\"") + 7);
                if (tmp.contains("\""))
                    realms[channel] = tmp.substring(0, tmp.indexOf("\""));
            }
            if (authToken.contains("nonce=")) {
                String tmp = authToken.substring(authToken.indexOf("nonce=\"") + 7);
                if (tmp.contains("\""))
                    nonces[channel] = tmp.substring(0, tmp.indexOf("\""));
            }
        }
    }

    /**
     * Builds a Digest header from three Global.md5Digest hashes: HA1 of username:realm:password,
     * HA2 of method:uri, and the response of HA1:nonce:HA2 with both hashes lowercased. Returns ""
     * when the realm, nonce, method or uri is null.
     */
    String buildAuthorization(String method, String uri, int channel) {
        String authorization = "";
        if ((realms[channel] != null) && (nonces[channel] != null)
                && (method != null) && (uri != null)) {
            String ha1 = Global.md5Digest(digestUsername + ":"
                    + realms[channel] + ":" + digestPassword);
            String ha2 = Global.md5Digest(method + ":" + uri);
            String response = Global.md5Digest(ha1.toLowerCase() + ":"
                    + nonces[channel] + ":" + ha2.toLowerCase());
            authorization = "Digest username=\"" + digestUsername + "\", "
                    + "realm=\"" + realms[channel] + "\", " + "nonce=\""
                    + nonces[channel] + "\", " + "uri=\"" + uri + "\", "
                    + "response=\"" + response + "\"";
        }
        return authorization;
    }

    // Returns false when the request should be retried with digest credentials.
    boolean handleAuthChallenge(String authToken, int channel) {
        // A nonce held before this challenge means credentials were already sent on this channel
        // and rejected.
        String prevNonce = nonces[channel];
        if ((authToken != null) && (authToken.length() > 0)) {
            if (authToken.contains("realm=")) {
                String tmp = authToken.substring(authToken.indexOf("realm=\"") + 7);
                if (tmp.contains("\""))
                    realms[channel] = tmp.substring(0, tmp.indexOf("\""));
            }
            if (authToken.contains("nonce=")) {
                String tmp = authToken.substring(authToken.indexOf("nonce=\"") + 7);
                if (tmp.contains("\""))
                    nonces[channel] = tmp.substring(0, tmp.indexOf("\""));
            }
        }
        // Gives up when there is no password or the earlier nonce was set: the password is cleared
        // to null and the listener asked again. Example: a first 401 with password "1234" and no
        // earlier nonce returns false, so the caller retries; a second 401 then returns true.
        if ((digestPassword == null)
                || (digestPassword.length() == 0)
                || ((prevNonce != null) && (prevNonce.length() > 0) && (nonces[channel] != null))) {
            digestPassword = null;
            if (listener != null)
                listener.onAuthRequired();
            return true;
        }
        return false;
    }
}
