/*
 * On a background thread, gives the target device a web server port through findMirrorPort when
 * its port is zero or less, then calls ensureMediaServer.
 */
package com.evmenex.droidsender.delegate;

final class WebServerStarter extends Thread {
    final DlnaCastManager owner;

    WebServerStarter(DlnaCastManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (DlnaCastManager.targetDevice.webServPort <= 0)
            DlnaCastManager.targetDevice.webServPort = 
                    DlnaCastManager.findMirrorPort(DlnaCastManager.targetDevice);
        DlnaCastManager.ensureMediaServer();
    }
}
