/*
 * Stand-in for the AirPlay pairing client (its HomeKit-style pairing and encryption can't be had
 * here): no pairing, so the AirPlay client talks plain TCP; the event channel is the classic
 * "/reverse" connection on the control port.
 */
package com.evmenex.droidsender.airplay.pairing;

import java.net.InetSocketAddress;
import java.net.Socket;

public class PairingClient {
    private final InetSocketAddress receiver;
    private String pin = null;

    public PairingClient(InetSocketAddress receiver, String pairingKey) {
        this.receiver = receiver;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    /** No paired socket: null tells the client to open a plain one. */
    public Socket openPairedSocket() throws Exception {
        return null;
    }

    public void reset() {
        pin = null;
    }

    /** 0: the event channel runs on the control port. */
    public static int setupEventPort(Socket control, String host, int[] types) throws Exception {
        return 0;
    }
}
