/*
 * Carries one queued SOAP request: the target device, control path, action name, body and body
 * length.
 */
package com.evmenex.droidsender.delegate;

import java.io.Serializable;

final class PendingAction implements Serializable {
    public Global.DeviceObj device;
    public String controlPath;
    public String soapAction;
    public String soapBody;
    public int bodyLength;
	final DlnaCastManager owner;

    public PendingAction(DlnaCastManager owner, Global.DeviceObj device,
            String ctrlPath, String action, String body, int length) {
    	this.owner = owner;
        // The device is stored through clone2 rather than by the passed reference.
        this.device = device.clone2();
        this.controlPath = ctrlPath;
        this.soapAction = action;
        this.soapBody = body;
        // ActionQueueWorker sends the action only when this is positive.
        this.bodyLength = length;
    }
};
