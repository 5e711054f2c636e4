/*
 * Thread that restarts the usbcastd helper: it kills its process through WaxPlayService.rcmd,
 * waits one second, then starts its WaxUsbService with an am startservice command, keeping that
 * pause off the caller's thread.
 */
package com.evmenex.airplaydmr;

import com.evmenex.droidsender.delegate.Global;

final class UsbCastRestartThread extends Thread
{

    UsbCastRestartThread(WaxPlayService service)
    {
        super();
        this.service = service;
    }

    public final void run()
    {
        WaxPlayService.rcmd("killall com.evmenex.usbcastd", 1);
        Global.do_sleep(1000);
        WaxPlayService.rcmd("am startservice -n com.evmenex.usbcastd/com.evmenex.usbcastd.WaxUsbService", 1);
    }

    final WaxPlayService service;
}
