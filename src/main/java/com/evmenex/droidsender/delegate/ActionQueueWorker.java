/*
 * Drains the shared SOAP action queue on a background thread, sending one action at a time until
 * DlnaCastManager.generation changes. Actions are taken from soapQueue under soapLock. If a
 * device's web server port is not yet known, it is looked up first and copied onto the manager's
 * target device before the send.
 */
package com.evmenex.droidsender.delegate;

final class ActionQueueWorker extends Thread {
    final DlnaCastManager owner;

    ActionQueueWorker(DlnaCastManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() 
    {
        // Captured once, so bumping DlnaCastManager.generation ends this loop on its next pass.
        int savedGen = DlnaCastManager.generation;
        while (true) {
            if (savedGen != DlnaCastManager.generation) {
                break;
            }
            PendingAction action = null;
            synchronized (DlnaCastManager.soapLock) {
                if (DlnaCastManager.soapQueue.size() > 0) {
                    action = DlnaCastManager.soapQueue.removeFirst();
                }
            }
            // An action with a body length of zero or less has already been removed from the queue
            // and is dropped without being sent; it takes the same longer pause as an empty queue.
            if(action != null && action.bodyLength > 0) {
                if (action.device.webServPort <= 0) {
                    action.device.webServPort = DlnaCastManager.findMirrorPort(action.device);
                    DlnaCastManager.targetDevice.webServPort = action.device.webServPort;
                    DlnaCastManager.targetDevice.mirrorServPort = action.device.mirrorServPort;
                }
                try {
                    DlnaCastManager.sendSoapAction(action.device,
                            action.controlPath,
                            action.soapAction,
                            action.soapBody);
                } catch (Exception e) {
                } catch (Throwable e) {
                }
                Global.do_sleep(2);
            } else {
                Global.do_sleep(10);
            }
        }
    }
}
