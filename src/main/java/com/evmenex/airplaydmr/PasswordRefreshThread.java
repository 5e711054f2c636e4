/*
 * Thread that, every 30 seconds until the service exits, replaces the cast PIN while dynamic
 * passwords are on (Config.PASSWORD_DYMC nonzero) and getServerUserNumber("*") reports no users.
 * The PIN goes to WaxPlayer4Hws.HWS_SetCastParams together with the device name and screen size.
 */
package com.evmenex.airplaydmr;

import com.evmenex.droidsender.delegate.Global;
import com.evmenex.ui.WaxPlayer4Hws;
import com.evmenex.utils.Config;

import java.security.SecureRandom;

final class PasswordRefreshThread extends Thread
{

    PasswordRefreshThread(WaxPlayService service)
    {
        super();
        this.service = service;
    }

    public final void run()
    {
        while(!Global.serviceExiting)
        {
            // a new six-digit cast PIN every 30 seconds while nobody is connected
            if(Config.PASSWORD_DYMC != 0 && service.getServerUserNumber("*") == 0)
            {
                try
                {
                    // Before last_startHWS is set, the round does nothing but sleep.
                    if(WaxPlayService.last_startHWS != 0)
                    {
                        SecureRandom random = new SecureRandom();
                        // nextInt(9) gives 0..8, so the first digit is 1..9 and the other five are
                        // 0..9, keeping the PIN in 100000..999999; draws 4,0,7,2,5,3 give
                        // 100000+400000+0+7000+200+50+3 = 507253.
                        String pin = Integer.toString(100000 + 100000 * random.nextInt(9) + 10000 * random.nextInt(10) + 1000 * random.nextInt(10) + 100 * random.nextInt(10) + 10 * random.nextInt(10) + random.nextInt(10));
                        WaxPlayer4Hws.HWS_SetCastParams(WaxPlayService._self, WaxPlayService._deviceName, true, pin, WaxPlayService.screenWidthG, WaxPlayService.screenHeightG);
                    }
                }
                catch(Exception e) { }
            }
            Global.do_sleep(30000);
        }
    }

    final WaxPlayService service;
}
