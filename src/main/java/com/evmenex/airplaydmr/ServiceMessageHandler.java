/*
 * Handler that carries out the service's numbered messages on its looper. The cases cover starting
 * the player activity, starting and stopping the audio player, audio timeouts and metadata, toasts
 * with popup codes, CPU feature detection, upgrade readiness, checks for conflicting packages, and
 * a full shutdown with self restart. Other classes send to it through service.hdl:
 * MediaPlayerWaitThread sends 12 and UpdateCheckThread sends 1. Every message, handled or not,
 * ends in super.handleMessage.
 */
package com.evmenex.airplaydmr;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evmenex.droidsender.delegate.Global;
import com.evmenex.ui.WaxPlayerSetting;
import com.evmenex.utils.CPU;
import com.evmenex.utils.Config;

final class ServiceMessageHandler extends Handler
{
    ServiceMessageHandler(WaxPlayService service)
    {
        this.service = service;
    }

    public final void handleMessage(Message message)
    {
        // Until WaxPlayService._self is set, and whenever it is null, messages get only the base
        // handling.
        if(WaxPlayService._self == null)
        {
            super.handleMessage(message);
            return;
        }
        switch(message.what)
        {
        // Sent by MediaPlayerWaitThread once WaxPlayService.mediaplayer is null.
        case 12: // '\f'
            WaxPlayService.startPlayerActivity();
            break;

        // Bundle keys differ from the parameters they feed: "fps" is the stream type, "delay" the
        // latency and "proto" the isRaop flag; an absent int key reads as 0.
        case 13: // '\r'
            if(message.getData() != null)
            {
                String clientId = message.getData().getString("clientId");
                String clientName = message.getData().getString("cliName");
                int channels = message.getData().getInt("channels");
                int samplerate = message.getData().getInt("rate");
                int bits = message.getData().getInt("bits");
                int streamType = message.getData().getInt("fps");
                int latency = message.getData().getInt("delay");
                int isRaop = message.getData().getInt("proto");
                service.startAudioPlayer(clientId, clientName, channels, samplerate, bits, streamType, latency, isRaop);
            }
            break;

        case 14: // '\016'
            service.stopAudioService();
            break;

        case 18: // '\022'
            // audioViewLock keeps the view player from changing between the null checks and the
            // timeout call; break inside the block releases the lock and leaves the switch.
            synchronized(WaxPlayService.audioViewLock)
            {
                if(WaxPlayService.sDAudioViewPlayer == null || WaxPlayService.sDAudioViewPlayer.view == null)
                    break;
                service.checkAudioPlayerTimeout(WaxPlayService.sDAudioViewPlayer.clientId);
            }
            break;

        case 19: // '\023'
            service.refreshPlayer();
            break;

        case 17: // '\021'
            if(message.getData() == null);
            break;

        // Shutdown sequence: stop the NAS service and release its device, ignoring failures; kill
        // the airplayer server when loaded; start the battery timer; close the settings screen;
        // stop the service; then schedule a self restart.
        case 15: // '\017'
            if(message.arg1 != 0)
            {
                int popup = Config.SERVICE_POPUP;
            }
            try
            {
                if(WaxPlayService.nasService != null)
                    WaxPlayService.nasService.stop();
                if(WaxPlayService.nasDevice != null)
                    WaxPlayService.nasDevice.release();
            }
            catch(Exception e) { }
            if(WaxPlayService.airplayerLoaded)
            {
                service.killAirplayerServer(true);
                WaxPlayService.spw(WaxPlayService.mirrorLibPath);
            }
            WaxPlayService.startBatteryTimer();
            try
            {
                if(WaxPlayService.settingContext != null)
                {
                    ((WaxPlayerSetting) (WaxPlayService.settingContext)).onBackPressed();
                    ((WaxPlayerSetting) (WaxPlayService.settingContext)).finish();
                }
            }
            catch(Exception e1) { }
            if(WaxPlayService._self != null)
                service.stopService(new Intent(WaxPlayService._self, WaxPlayService.class));
            // The restart follows after 3000 ms normally, or after 10 ms when EXIT_FAST_MODE is
            // set.
            int sleep = !Global.EXIT_FAST_MODE ? 3000 : 10;
            Global.SelfRestart(sleep, null);
            break;

        // arg1 packs the popup kind in its high 16 bits and the duration in its low 16: 3*65536 +
        // 2000 = 198608 gives pops 3 and poplen 2000, and a zero duration becomes
        // Integer.MAX_VALUE.
        case 10: // '\n'
        case 21: // '\025'
        case 9: // '\t'
            boolean popFocus = false;
            boolean popOnTop = false;
            int pops = message.arg1 / 65536;
            int poplen = message.arg1 % 65536;
            int popcode = message.arg2;
            // Any popcode whose last four digits are 7511, such as 17511, makes the toast take
            // focus and stay on top.
            if(popcode % 10000 == 7511)
            {
                popFocus = true;
                popOnTop = true;
            }
            if(poplen == 0)
                poplen = 0x7fffffff;
            // Message 21 (0x15) with an object only sets up ToastHelper and shows nothing.
            if(message.what == 0x15 && message.obj != null)
            {
                ToastHelper.setup();
                break;
            }
            if(popcode == 7401 || popcode == 7403)
            {
                Object qrcodeObj = message.obj;
            }
            if(pops == 3 && message.obj != null)
            {
                // Kind 3 prefixes the text with the app name and the popcode in hex, so popcode
                // 403 gives "<app>:193-<text>"; while activationPending is set the raw text is
                // shown instead.
                String season = Global.RES_app_name + ":" + Integer.toHexString(popcode) + "-" + message.obj.toString();
                if(WaxPlayService.activationPending)
                    season = message.obj.toString();
                WaxPlayService.displayToast3(pops, popFocus, season, poplen, popOnTop);
            } else
            if(message.obj != null)
                WaxPlayService.displayToast3(pops, popFocus, message.obj.toString(), poplen, popOnTop);
            // Popcode 403 also stops the airplayer server without the flag used at shutdown and
            // starts the battery timer; when auatc is set it clears the activation code and
            // result, tells the user and restarts after 5 s.
            if(popcode == 403)
            {
                WaxPlayService.spw(WaxPlayService.mirrorLibPath);
                service.killAirplayerServer(false);
                WaxPlayService.startBatteryTimer();
                if(WaxPlayService.auatc)
                {
                    Config _pc = WaxPlayService._config;
                    _pc.setActivationCode("");
                    _pc = WaxPlayService._config;
                    _pc.setActivationResult(0);
                    if(!WaxPlayService.appLogo_HIDDEN)
                    {
                        // The English text is used unless Config.LOCALE is 1.
                        String sMsg = (Config.LOCALE != 1 ? "RESTART APP TO ACTIVATE!" : "\u91CD\u542F\u5E94\u7528\u4EE5\u4FBF\u6FC0\u6D3B");
                        service.PostDisplayToast(5, true, sMsg, 2500);
                    } else
                    {
                        // With the app logo hidden there is no toast; a REGISTER_FAILED broadcast
                        // is sent instead.
                        WaxPlayService.send_BroadcastWithValue("com.evmenex.airplaydmr.action.REGISTER_FAILED", "", "", false);
                    }
                    Global.SelfRestart(5000, null);
                }
            }
            break;

        case 20: // '\024'
            // arg1 is the popup kind, a nonzero arg2 requests focus, and the duration comes from
            // ImageToastHelper.timeoutMs.
            WaxPlayService.displayToast3(message.arg1, message.arg2 != 0, (String)message.obj, ImageToastHelper.timeoutMs, false);
            break;

        case 5: // '\005'
            Object obj = message.obj;
            if(obj != null)
            {
                // obj is an AudioPlayerInfo that is made visible and exclusive.
                if(((AudioPlayerInfo) (obj)).hidden)
                    ((AudioPlayerInfo) (obj)).hidden = false;
                ((AudioPlayerInfo) (obj)).exclusive = true;
            }
            break;

        case 4: // '\004'
            // obj was declared in case 5 and switch cases share one scope, so here it is
            // reassigned to the client key string.
            obj = (String)message.obj;
            if(obj != null)
                synchronized(WaxPlayService.playerMapLock)
                {
                    // playerMapLock guards AoPlayerMap; a key with no entry is ignored, while a
                    // known one is hidden and loses exclusivity.
                    AudioPlayerInfo info = WaxPlayService.AoPlayerMap.get(obj);
                    if(info != null)
                    {
                        info.hidden = true;
                        info.exclusive = false;
                    }
                }
            break;

        case 7: // '\007'
            int intCpuType = 0;
            boolean isT = false;
            boolean keepT = false;
            // Feature detection runs only when cpu_Type is 1; cpu_Type 0 just sets intCpuType.
            if(WaxPlayService.cpu_Type == 0)
                intCpuType = 1;
            else
            if(WaxPlayService.cpu_Type == 1)
            {
                try
                {
                    WaxPlayService.cpuFeature = CPU.getFeature();
                }
                catch(Exception e)
                {
                    WaxPlayService.cpuFeature = 0;
                }
                catch(Throwable th1)
                {
                    WaxPlayService.cpuFeature = 0;
                }
                // For example, getFeature failing on an arm64 device at API 21 gives 0, which this
                // raises to 32.
                if(WaxPlayService.cpuFeature < 32 && android.os.Build.VERSION.SDK_INT >= 16 && (WaxPlayService.cpuArch.toLowerCase().startsWith("armeabi-v7a") || WaxPlayService.cpuArch.toLowerCase().startsWith("arm64")))
                    WaxPlayService.cpuFeature = 32;
                // On plain armeabi, or armeabi-v7a below API 16, a feature of 0 or less becomes 1.
                if(WaxPlayService.cpuFeature <= 0 && WaxPlayService.cpuArch.toLowerCase().startsWith("armeabi"))
                    WaxPlayService.cpuFeature = 1;
                Log.i("_ADJNI_", "CPU feature is :......." + WaxPlayService.cpuFeature);
                if(WaxPlayService.cpuFeature <= 0)
                    isT = true;
                if(WaxPlayService.cpuFeature <= 0)
                    keepT = true;
            }
            if(intCpuType != 0)
            {
                int popup = Config.SERVICE_POPUP;
            }
            if(isT)
            {
                int popup = Config.SERVICE_POPUP;
            }
            if(keepT)
            {
                int popup = Config.SERVICE_POPUP;
            }
            break;

        // Sent by UpdateCheckThread once an update has been downloaded.
        case 1: // '\001'
            WaxPlayService.prepareUpgrade();
            // With keepSettingsT set, the upgrade is prepared but neither ready flag is raised.
            if(!WaxPlayService.keepSettingsT)
            {
                WaxPlayService.readyDoUpgradeSave = true;
                WaxPlayService.readyDoUpgrade = true;
            }
            WaxPlayService.sendParseReady();
            try
            {
                Context upgradeContext = WaxPlayService.settingContext2;
            }
            catch(Exception e) { }
            break;

        case 6: // '\006'
            // Metadata is ignored when it has no bundle, or when no audio player is mapped and
            // there is either no view player or strict metadata mode is on.
            if(message.getData() == null || WaxPlayService.AoPlayerMap.size() == 0 && (WaxPlayService.sDAudioViewPlayer == null || WaxPlayService.AudioMetadataStrictMode))
                break;
            // With brc_play nonzero and audio focus lost, the metadata is broadcast as
            // AUDIO_METADATA with the cover path, whose file mode is first changed by
            // Global.do_chmod.
            if(WaxPlayService.brc_play != 0 && WaxPlayService.audioFocusLost)
            {
                try
                {
                    String Cover = message.getData().getString("Cover");
                    Global.do_chmod(Cover);
                    Intent intent = new Intent("com.evmenex.airplaydmr.action.AUDIO_METADATA");
                    intent.putExtra("Cover", Cover);
                    intent.putExtra("Album", message.getData().getString("Album"));
                    intent.putExtra("Title", message.getData().getString("Title"));
                    intent.putExtra("Artist", message.getData().getString("Artist"));
                    intent.putExtra("Position", message.getData().getInt("Position"));
                    intent.putExtra("Duration", message.getData().getInt("Duration"));
                    Global.sendBroadcastWrap(WaxPlayService._self, intent);
                }
                catch(Exception e) { }
                break;
            }
            int delayInterval = ImageToastHelper.timeoutMs;
            if(Config.PERSIST_COVER != 0)
                delayInterval = ImageToastHelper.maxDurationMs;
            Context _co = WaxPlayService._self;
            String Cover = message.getData().getString("Cover");
            String Album = message.getData().getString("Album");
            String Title = message.getData().getString("Title");
            String Artist = message.getData().getString("Artist");
            int Position = message.getData().getInt("Position");
            int Duration = message.getData().getInt("Duration");
            // On the other path only the image toast state is reset.
            ImageToastHelper.reset();
            break;

        case 8: // '\b'
            // Only the three airplaydmr package variants check for the airplayer packages and the
            // tmp package; each one found raises a prompt and adds to conflictAppCount.
            if(Global.mPkgName.equals("com.evmenex.airplaydmr") || Global.mPkgName.equals("com.evmenex.airplaydmr2") || Global.mPkgName.equals("com.evmenex.airplaydmr3"))
            {
                if(Global.checkApkInstalled(WaxPlayService._self, "com.evmenex.airplayer") || Global.checkApkInstalled(WaxPlayService._self, "com.evmenex.airplayer2"))
                {
                    WaxPlayService.promptUninstallAirplayer();
                    service.conflictAppCount++;
                }
                if(Global.checkApkInstalled(WaxPlayService._self, "com.evmenex.airplaydmrtmp"))
                {
                    WaxPlayService.promptUninstallDmrTmp();
                    service.conflictAppCount++;
                }
            }
            // Variants 2 and 3 also count the base airplaydmr package as a conflict.
            if((Global.mPkgName.equals("com.evmenex.airplaydmr2") || Global.mPkgName.equals("com.evmenex.airplaydmr3")) && Global.checkApkInstalled(WaxPlayService._self, "com.evmenex.airplaydmr"))
            {
                WaxPlayService.promptUninstallDmr();
                service.conflictAppCount++;
            }
            service.checkUninstallPrompts();
            break;

        default:
            break;
        }
        // Every case reaches this, including those left by break inside a synchronized block.
        super.handleMessage(message);
    }

    final WaxPlayService service;

}
