/*
 * Thread that registers the device with a custom server and then reports its state to it until the
 * service exits. It first waits for a non-empty hardware address, then for a configured server
 * host, and builds the base URL from it. The outer loop logs in, retrying every 5 s, and then
 * pings every 10 s; three failed pings in a row disconnect and return to the login. Each reply is
 * written to a file, read back and parsed for tags such as errorCode, and a ping reply can stop
 * the airplayer server, quit, force a new login or switch the update URL.
 */
package com.evmenex.airplaydmr;

import android.os.Build;
import android.util.Log;

import com.evmenex.droidsender.delegate.Global;
import com.evmenex.utils.Config;

final class ServerPingThread extends Thread
{

    ServerPingThread(WaxPlayService service)
    {
        super();
        this.service = service;
    }

    /** What a login stores and a restart makes take effect: the name, the transfer address, the DLNA flag. */
    private static String loginSettings()
    {
        Config config = WaxPlayService._config;
        // For example name Hall, transfer address xfer and DLNA flag 1 give "Hall/xfer/1"; a
        // change in any part makes the strings differ.
        return config.getNickName() + "/" + config.getXferServAddr() + "/" + config.getDlna();
    }

    public final void run()
    {
        String Srcfile;
        String sIP;
        String hwadd = "";
        do
        {
            if(Global.serviceExiting)
                break;
            // The interface name comes from service.dif(), falling back to BindOnIface when that
            // is null or empty.
            Srcfile = service.dif();
            if(Srcfile == null || Srcfile.length() == 0)
                Srcfile = WaxPlayService.BindOnIface;
            sIP = WaxPlayService.ia("");
            // The loop ends only once ha2 returns a non-empty string, retrying every 500 ms; if
            // the service exits first, hwadd keeps whatever the last attempt returned.
            if((hwadd = WaxPlayService.ha2(1, Global.getHwAddress2(WaxPlayService._self, Srcfile, sIP))) != null && hwadd.length() > 0)
                break;
            Global.do_sleep(500);
        } while(true);
        // From here Srcfile holds the server's base URL, not a file.
        Srcfile = "";
        do
        {
            if(Global.serviceExiting)
                break;
            sIP = WaxPlayService._config.getCustServUri();
            if(sIP != null && sIP.length() > 0)
            {
                Srcfile = "https://" + sIP + ":" + WaxPlayService.CUSTSERV_PORT + "/";
                Log.i("_ADJNI_", "CUSTSERVURI = " + Srcfile);
                break;
            }
            Global.do_sleep(500);
        } while(true);
        // From here sIP holds the path of the file that receives each HTTP reply.
        sIP = WaxPlayService.ssp + "/.httpserv_" + WaxPlayService.man;
        // Each pass of label0 runs one login and then pings until the ping loop breaks, which
        // sends control back for a new login.
        label0:
        do
        {
            if(Global.serviceExiting)
                break;
            do
            {
// Leaving label1 means the LOGIN request succeeded and its reply can be read; a failure waits 5 s
// and retries.
label1:
                {
                    if(Global.serviceExiting)
                        break label0;
                    // postdata1 and postdata2 are parallel: entry i of one is the parameter name
                    // and entry i of the other its value.
                    String postdata1[] = new String[4];
                    String tmpstr = Build.MANUFACTURER + "/" + Build.MODEL;
                    postdata1[0] = "HWMODEL";
                    String postdata2[] = new String[4];
                    postdata2[0] = tmpstr;
                    postdata1[1] = "OSVERSION";
                    postdata2[1] = Build.VERSION.RELEASE;
                    postdata1[2] = "APPVERSION";
                    postdata2[2] = WaxPlayService._update.getAppVersion();
                    postdata1[3] = "HWADDR";
                    postdata2[3] = hwadd;
                    // Deleting the reply file first ensures that ReadFileString below sees only
                    // this request's reply.
                    Global.DeleteFile(sIP);
                    if(Global.doHttpRequest(null, "GET", "", Srcfile + "LOGIN", WaxPlayService.man, postdata1, postdata2, "", 0, -1L, 0, sIP) >= 0L)
                        break label1;
                    Global.do_sleep(5000);
                    continue;
                }
                String sSrcfileStr = Global.ReadFileString(sIP, "UTF-8");
                // An empty reply retries the login at once, without the 5 s wait.
                if(sSrcfileStr == null || sSrcfileStr.length() <= 0)
                    continue;
                WaxPlayService.httpNotFoundCode = Global.GET_INT_VALUE(sSrcfileStr, "<errorCode>");
                Log.i("_ADJNI_", "LOGIN[" + WaxPlayService.httpNotFoundCode + "]");
                // A nonzero errorCode means the login was refused; it is retried after 5 s.
                if(WaxPlayService.httpNotFoundCode != 0)
                {
                    Global.do_sleep(5000);
                    continue;
                }
                // A successful login stores the device id and name and enables DLNA. It restarts the
                // service only when that changed the name, the transfer address or the DLNA flag.
                String stored = loginSettings();
                WaxPlayService._screenIpCode = Global.GET_STRING_VALUE(sSrcfileStr, "<DeviceId>", "</DeviceId>");
                String nickName = Global.GET_STRING_VALUE(sSrcfileStr, "<DeviceName>", "</DeviceName>");
                WaxPlayService._config.setNickName(nickName);
                String xferServerIp = Global.GET_STRING_VALUE(sSrcfileStr, "<TransferIp>", "</TransferIp>");
                // The nickname is stored as returned, while the transfer address keeps its old
                // value when the reply carries none.
                if(xferServerIp != null && xferServerIp.length() > 0)
                    WaxPlayService._config.setXferServAddr(xferServerIp);
                WaxPlayService._config.setDlna(1);
                WaxPlayService.DISABLE_DLNA = false;
                if(!stored.equals(loginSettings()))
                    WaxPlayService.requestRestartService(1, 1);
                // Login done; control moves on to the ping loop.
                break;
            } while(true);
            // errCount counts consecutive failed ping requests and is reset by any request that
            // succeeds.
            int errCount = 0;
            do
            {
                String xferServerInfo = null;

                if(Global.serviceExiting)
            		continue label0;
                // The 10 s wait is taken in 500 ms steps (20 of them) so that an exit is noticed
                // within half a second.
                int delayInterval = 10000;
                do
                {
                    if(Global.serviceExiting)
                        break;
                    if(delayInterval <= 0)
                        break;
                    Global.do_sleep(500);
                    delayInterval -= 500;
                } while(true);
                String postdata[] = new String[3];
                // The server sees IDLE when getServerUserNumber("*") is zero or less, INUSE
                // otherwise.
                String tmpstr = service.getServerUserNumber("*") <= 0 ? "IDLE" : "INUSE";
                postdata[0] = "APPSTATE";
                String postdata2[] = new String[3];
                postdata2[0] = tmpstr;
                postdata[1] = "HWADDR";
                postdata2[1] = hwadd;
                postdata[2] = "DEVNAME";
                postdata2[2] = Config.NICKNAME;
                Global.DeleteFile(sIP);
                if(Global.doHttpRequest(null, "GET", "", Srcfile + "PING", WaxPlayService.man, postdata, postdata2, "", 0, -1L, 0, sIP) < 0L)
                {
                    errCount++;
                    // Each failure still waits the full 10 s first, so three failures take about
                    // 30 s; fail, fail, success resets the count to 0.
                    if(errCount >= 3)
                    {
                        service.disconnectCustServ(false);
                        // The break leaves the ping loop, so the next outer pass logs in again.
                        break;
                    } else
                    {
                        continue;
                    }
                }
                errCount = 0;
                xferServerInfo = Global.ReadFileString(sIP, "UTF-8");
                // An empty reply or a nonzero errorCode skips this round's commands; errCount was
                // already reset because the request itself went through.
                if(xferServerInfo == null || xferServerInfo.length() <= 0)
                    continue;
                WaxPlayService.httpNotFoundCode = Global.GET_INT_VALUE(xferServerInfo, "<errorCode>");
                Log.i("_ADJNI_", "PING[" + WaxPlayService.httpNotFoundCode + "]");
                if(WaxPlayService.httpNotFoundCode != 0)
                    continue;
                int stopUse = Global.GET_INT_VALUE(xferServerInfo, "<StopUse>");
                int quitApp = Global.GET_INT_VALUE(xferServerInfo, "<QuitApp>");
                int restartApp = Global.GET_INT_VALUE(xferServerInfo, "<RestartApp>");
                String newurl = Global.GET_STRING_VALUE(xferServerInfo, "<UpdateUrl>", "</UpdateUrl>");
                // Only a positive StopUse kills the airplayer server; pinging continues
                // afterwards.
                if(stopUse >= 0 && stopUse != 0)
                    service.killAirplayerServer(true);
                // QuitApp ends the thread and takes precedence over RestartApp, which only leaves
                // the ping loop to log in again; both disconnect first.
                if(quitApp > 0 || restartApp > 0)
                {
                    service.disconnectCustServ(true);
                    if(quitApp > 0)
                        return;
                    if(restartApp > 0)
                        break;
                }
                // A non-empty UpdateUrl replaces the update base URL and restarts the upgrade
                // check against it.
                if(newurl != null && newurl.length() > 0)
                {
                    WaxPlayService._update.baseUrl = newurl;
                    service.stopUpgrade();
                    WaxPlayService.startUpgradeCheck();
                }
            } while(true);
        } while(true);
    }

    final WaxPlayService service;
}
