/*
 * Turns callbacks from the UPnP controller into Android Handler messages for the UI. The two
 * discovery callbacks rebuild the whole server or renderer list from upnpController and post it;
 * renderers also include AirPlay receivers from RemotePlayerBridge. The playback result callbacks
 * update static state shared with DlnaCastManager and Global (browseSessionId, seekCount,
 * play_State, user_Playing) and then post update messages. Every send happens inside
 * DlnaCastManager.uiLock and is skipped when uiHandler is null. Several callbacks have empty
 * bodies, so those results are dropped.
 */
package com.evmenex.droidsender.delegate;

import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.jmdns.ServiceInfo;

import org.upnp.dmc.DLNA_ConnectionInfo;
import org.upnp.dmc.DLNA_DeviceData;
import org.upnp.dmc.DLNA_MediaInfo;
import org.upnp.dmc.DLNA_PositionInfo;
import org.upnp.dmc.DLNA_TransportInfo;
import org.upnp.dmc.DLNA_TransportSettings;
import org.upnp.dmc.UpnpControllerInterface;

import com.evmenex.droidsender.airplay.client.RemotePlayerBridge;

/**
 * Receives upnpController callbacks and turns results into uiHandler messages. Result callbacks
 * ignore replies whose device name differs from targetDevice.hostname. A null devicename counts as
 * a match.
 */
public final class DlnaControllerListener implements UpnpControllerInterface {
	/**
	 * Supplies upnpController for device queries and play() for starting playback once a URI has
	 * been set.
	 */
	final DlnaCastManager owner;

    /**
     * Keeps the manager whose controller and playback methods the callbacks use.
     */
    public DlnaControllerListener(DlnaCastManager owner) {
        this.owner = owner;
    }

    @Override
    public final void OnUpdateServerDevice() {
        Log.i(Global.LOGTAG, "DLNA Update DMS");
        // An empty or null server list still posts an empty list, which clears the UI list.
        List<Global.DeviceObj> msList = new ArrayList<Global.DeviceObj>();
        List<DLNA_DeviceData> dms_list = null;
        // The server list is fetched again on each update, so the posted list replaces the
        // previous one rather than adding to it.
        dms_list = owner.upnpController.GetMS();
        if (dms_list != null && dms_list.size() > 0) {
            for(int i=0; i<dms_list.size(); i++) {
                // The DeviceObj holds the value returned by copyDeviceData, not the list element
                // itself.
                DLNA_DeviceData dms = DlnaCastManager.copyDeviceData(dms_list.get(i));
                Log.i(Global.LOGTAG, "DLNA found DMS: " + dms.localip + "(" + dms.devicename + ")");
                String iconFile = "";
                // Only the first icon URL is used. A null array leaves iconFile empty.
                if(dms.iconurl != null)
                    iconFile = dms.iconurl[0];
                // The same DeviceObj constructor is used for every device kind. Servers get type
                // 2, listed renderers type 3 and AirPlay receivers type 7. Only renderers set
                // passprotect and devicepass.
                Global.DeviceObj ds = new Global().new DeviceObj(
                        2,
                        1, 
                        dms.devicename, 
                        dms.localip, 
                        iconFile, 
                        false, 
                        dms,
                        "",
                        "");
                // Entries are added in the order GetMS returns them.
                msList.add(ds);
            }
        }
        // The message is sent under uiLock with a null check on uiHandler. The following sleep
        // also runs while uiLock is held, so it delays every other sender.
        synchronized (DlnaCastManager.uiLock) {
            if (DlnaCastManager.uiHandler != null) {
                Message msg = Message.obtain();
                msg.what = Global.DMS_REFRESH;
                msg.obj = msList;
                DlnaCastManager.uiHandler.sendMessage(msg);
                Global.do_sleep(200);
            }
        }
    }

    @Override
    public final void OnUpdateRenderDevice() {
        Log.i(Global.LOGTAG, "DLNA Update DMR");
        List<Global.DeviceObj> mrList = new ArrayList<Global.DeviceObj>();
        List<DLNA_DeviceData> dmr_list = null;
        // Renderers are fetched fresh on each update, like servers. A null or empty result still
        // leaves the AirPlay receivers in the list.
        dmr_list = owner.upnpController.GetMR();
        if (dmr_list != null && dmr_list.size() > 0) {
            for(int i=0; i<dmr_list.size(); i++) {
                DLNA_DeviceData dmr = DlnaCastManager.copyDeviceData(dmr_list.get(i));
                // Only renderers whose URN passes isKnownKey are listed.
                if(DlnaCastManager.isKnownKey(dmr.URN)) {
                    boolean passprotect = false;
                    String devicepass = "";
                    // A password is queried only for this one model name. Otherwise devicepass
                    // stays empty and passprotect stays false. A null result is handled by the
                    // check below.
                    if(DlnaCastManager.modelName.compareToIgnoreCase("ZTE_OFFICE") == 0)
                        devicepass = DlnaCastManager.queryDevicePass(dmr);
                    // passprotect follows from devicepass alone: any non-empty password sets it to
                    // true, and an empty or null one leaves it false.
                    if(devicepass != null && devicepass.length() > 0)
                        passprotect = true;
                    // The log line shows the protection flag as worked out above.
                    Log.i(Global.LOGTAG, "DLNA found DMR: " + dmr.localip+ "(" + dmr.devicename + "), PROT = " + passprotect);
                    String iconFile = "";
                    if(dmr.iconurl != null)
                        iconFile = dmr.iconurl[0];
                    // The password travels inside the DeviceObj, so the UI can reuse it without
                    // asking the device again.
                    Global.DeviceObj ds = new Global().new DeviceObj(
                            3, 
                            1, 
                            dmr.devicename, 
                            dmr.localip, 
                            iconFile, 
                            passprotect, 
                            dmr,
                            "",
                            devicepass);
                    mrList.add(ds);
                }
            }
        }
        // AirPlay receivers that the mDNS browse found are type 7 renderers.
        for (ServiceInfo info : RemotePlayerBridge.receivers.values())
            mrList.add(new Global().new DeviceObj(7, 1, info.getName(),
                    info.getHostAddresses().length > 0 ? info.getHostAddresses()[0] : "",
                    "", false, info, "", ""));
        // The list is posted even when it is empty, which clears the renderer list in the UI.
        synchronized (DlnaCastManager.uiLock) {
            if (DlnaCastManager.uiHandler != null) {
                Message msg = Message.obtain();
                msg.what = Global.DMR_REFRESH;
                msg.obj = mrList;
                DlnaCastManager.uiHandler.sendMessage(msg);
                Global.do_sleep(200);
            }
        }
    }

    @Override
    public final void OnMRStateVariablesChanged(int state, String changed_state_var) {
    }

    @Override
    public final void OnStopResult(int result, DLNA_DeviceData device) {
    }

    @Override
    public final void OnPauseResult(int result, DLNA_DeviceData device) {
    }

    @Override
    public final void OnSetAVTransportURIResult(final int result, DLNA_DeviceData device) {
        // Even a reply that cannot be matched to the target still advances browseSessionId.
        if (DlnaCastManager.targetDevice == null || device == null) {
            // The return follows the increment, so a missing target or device ends the call
            // without touching play state.
            DlnaCastManager.browseSessionId++;
            return;
        }
        // Only a non-null devicename that differs from the target's hostname is rejected.
        if (device.devicename != null
                && !DlnaCastManager.targetDevice.hostname
                        .equals(device.devicename)) {
            DlnaCastManager.browseSessionId++;
            return;
        }
        // Only replies that pass the device filter are logged.
        Log.i(Global.LOGTAG,
                "SetAVTransportURI = " + result);
        // The state change and the messages happen together under uiLock, so no other sender can
        // interleave between them.
        synchronized (DlnaCastManager.uiLock) {
            // On failure, playing and play state reset to stopped before the UI is told. Result 401
            // sends a message carrying the host name instead of the generic one.
            if (result == 0) {
                // A result of 0 counts as success.
                if (DlnaCastManager.uiHandler != null)
                    DlnaCastManager.uiHandler.sendEmptyMessage(28680);
                // owner.play() runs only while the state is still STATE_PREPARE, and it runs while
                // uiLock is held.
                if (Global.play_State == Global.STATE_PREPARE)
                    owner.play();
            } else {
                // A failed set also advances browseSessionId, as the device-filter exits do.
                DlnaCastManager.browseSessionId++;
                // The reset comes before the UPDATESTATE message, so the UI reads the stopped
                // state.
                Global.user_Playing = 0;
                Global.play_State = Global.STATE_STOPPED;
                if (DlnaCastManager.uiHandler != null)
                    DlnaCastManager.uiHandler.sendEmptyMessage(Global.MSG_PLAYER_UPDATESTATE);
                // For example, 401 with a live handler sends MSG_PLAYER_UPDATEPASSWD. Any other
                // failure code sends MSG_PLAYBACK_FAILURE.
                if (result == 401 && DlnaCastManager.uiHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = Global.MSG_PLAYER_UPDATEPASSWD;
                    // The host name is read from targetDevice, not from the reply's device.
                    msg.obj = DlnaCastManager.targetDevice.hostname;
                    DlnaCastManager.uiHandler.sendMessage(msg);
                } else if (DlnaCastManager.uiHandler != null)
                    DlnaCastManager.uiHandler.sendEmptyMessage(Global.MSG_PLAYBACK_FAILURE);
            }
        }
    }

    @Override
    public final void OnPlayResult(int result, DLNA_DeviceData device) {
        // browseSessionId and seekCount change before the device filter, so Play replies from any
        // device update them.
        DlnaCastManager.browseSessionId++;
        // Clearing seekCount means later seek replies have nothing left to count down until it is
        // raised again.
        DlnaCastManager.seekCount = 0;
        if (DlnaCastManager.targetDevice == null || device == null) {
            // A missing target or device ends the call after the counters have already changed.
            return;
        }
        if (device.devicename != null
                && !DlnaCastManager.targetDevice.hostname
                        .equals(device.devicename))
            return;
        Log.i(Global.LOGTAG, "Play = " + result);
        // A non-zero result ends the call here, so a failed Play leaves play_State and
        // user_Playing unchanged.
        if (result != 0)
            return;
        // play_State and user_Playing are checked and set together under uiLock.
        synchronized (DlnaCastManager.uiLock) {
            // Only the first Play reply after a stop switches the state to playing. Later replies
            // only send 28678.
            if (Global.user_Playing == 0) {
                // user_Playing set to 1 is what stops later replies from sending STARTSHOW again.
                Global.play_State = Global.STATE_PLAYING;
                Global.user_Playing = 1;
                if (DlnaCastManager.uiHandler != null)
                    DlnaCastManager.uiHandler.sendEmptyMessage(Global.MSG_PLAYER_STARTSHOW);
                if (DlnaCastManager.uiHandler != null)
                    DlnaCastManager.uiHandler.sendEmptyMessage(Global.MSG_PLAYER_UPDATESTATE);
            }
            // This message goes out for every successful Play reply from the target, whether or
            // not the state changed.
            if (DlnaCastManager.uiHandler != null)
                DlnaCastManager.uiHandler.sendEmptyMessage(28678);
        }
    }

    @Override
    public final void OnGetCurrentTransportActionsResult(int result, DLNA_DeviceData device) {
    }

    @Override
    public final void OnGetDeviceCapabilitiesResult(int result, DLNA_DeviceData device) {
    }

    @Override
    public final void OnGetMediaInfoResult(int code, DLNA_DeviceData device, DLNA_MediaInfo info) {
        // The reply is filtered by device like the other callbacks, but nothing is done with the
        // media info afterwards.
        if (DlnaCastManager.targetDevice == null || device == null) {
            return;
        }
        if (device.devicename != null
                && !DlnaCastManager.targetDevice.hostname
                        .equals(device.devicename))
            return;
    }

    @Override
    public final void OnGetPositionInfoResult(int code, DLNA_DeviceData device,
            DLNA_PositionInfo info) {
        // Position replies with a missing target or device are dropped.
        if (DlnaCastManager.targetDevice == null || device == null)
            return;
        if (device.devicename != null
                && !DlnaCastManager.targetDevice.hostname
                        .equals(device.devicename))
            return;
        // A non-zero code posts no time update, so the UI keeps its last values.
        if (code != 0)
            return;
        synchronized (DlnaCastManager.uiLock) {
            if (DlnaCastManager.uiHandler != null) {
                Message msg = Message.obtain();
                // arg1 carries abs_time and arg2 carries track_duration.
                msg.what = Global.MSG_PLAYER_UPDATETIME;
                // Both values are narrowed to int for the message arguments.
                msg.arg1 = (int) info.abs_time;
                msg.arg2 = (int) info.track_duration;
                DlnaCastManager.uiHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public final void OnGetTransportInfoResult(int errorCode,
            DLNA_DeviceData deviceData, DLNA_TransportInfo transportInfo) {
        // Same device filter as the other result callbacks.
        if (DlnaCastManager.targetDevice == null || deviceData == null)
            return;
        if (deviceData.devicename != null
                && !DlnaCastManager.targetDevice.hostname
                        .equals(deviceData.devicename))
            return;
        // A failed transport query posts nothing.
        if (errorCode != 0)
            return;
        // While stopped or preparing, polling cannot change play_State. Once a STOPPED report
        // stops it, later reports are ignored until other code sets playing or paused.
        if (Global.play_State == Global.STATE_STOPPED
                || Global.play_State == Global.STATE_PREPARE)
            return;
        // The state change and its notification happen under uiLock, so the UI sees the new value.
        synchronized (DlnaCastManager.uiLock) {
            // errorCode has already been checked above. A null transportInfo posts nothing.
            if (errorCode == 0 && transportInfo != null) {
                // Transport states other than these three leave play_State unchanged, but the UI
                // is still notified.
                if (transportInfo.cur_transport_state
                        .equalsIgnoreCase("PLAYING")) {
                    // The comparison ignores case, so "playing" from a device matches too.
                    Global.play_State = Global.STATE_PLAYING;
                } else if (transportInfo.cur_transport_state
                        .equalsIgnoreCase("PAUSED_PLAYBACK")) {
                    Global.play_State = Global.STATE_PAUSED;
                } else if (transportInfo.cur_transport_state
                        .equalsIgnoreCase("STOPPED")) {
                    // After this, the STOPPED or PREPARE check above ignores further polls.
                    Global.play_State = Global.STATE_STOPPED;
                }
                // Sent after any recognised or unrecognised transport state.
                if (DlnaCastManager.uiHandler != null)
                    DlnaCastManager.uiHandler.sendEmptyMessage(Global.MSG_PLAYER_UPDATESTATE);
            }
        }
    }

    @Override
    public final void OnGetTransportSettingsResult(int errorCode,
            DLNA_DeviceData deviceData, DLNA_TransportSettings transportSettings) {
    }

    @Override
    public final void OnNextResult(int errorCode, DLNA_DeviceData deviceData) {
    }

    @Override
    public final void OnPreviousResult(int errorCode, DLNA_DeviceData deviceData) {
    }

    /**
     * Decrements the count of outstanding seeks.
     */
    @Override
    public final void OnSeekResult(int errorCode, DLNA_DeviceData deviceData) {
        // seekCount never drops below zero. Every seek reply counts it down, whatever its device
        // or error code.
        if (DlnaCastManager.seekCount > 0)
            DlnaCastManager.seekCount--;
    }

    @Override
    public final void OnSetPlayModeResult(int errorCode, DLNA_DeviceData deviceData) {
    }

    @Override
    public final void OnGetCurrentConnectionIDsResult(int errorCode,
            DLNA_DeviceData deviceData, String connectionIDs) {
    }

    @Override
    public final void OnGetCurrentConnectionInfoResult(int errorCode,
            DLNA_DeviceData deviceData, DLNA_ConnectionInfo connectionInfo) {
    }

    @Override
    public final void OnGetProtocolInfoResult(int errorCode,
            DLNA_DeviceData deviceData, List<String> protocolInfoSource,
            List<String> protocolInfoSink) {
    }

    @Override
    public final void OnSetMuteResult(int errorCode, DLNA_DeviceData deviceData) {
    }

    @Override
    public final void OnGetMuteResult(int errorCode, DLNA_DeviceData deviceData,
            String muteChannel, boolean isMute) {
    }

    @Override
    public final void OnSetVolumeResult(int errorCode, DLNA_DeviceData deviceData) {
    }

    @Override
    public final void OnGetVolumeResult(int errorCode, DLNA_DeviceData device,
            String volumeChannel, int currentVolume) {
        // Volume replies with a missing target or device are dropped.
        if (DlnaCastManager.targetDevice == null || device == null)
            return;
        if (device.devicename != null
                && !DlnaCastManager.targetDevice.hostname
                        .equals(device.devicename))
            return;
        // Failed volume queries post nothing to the UI.
        if (errorCode != 0)
            return;
        // The channel name comes from the reply and is only logged, not posted.
        Log.i(Global.LOGTAG, volumeChannel + " Volume = " + currentVolume);
        // Only arg1 is set, so the UI gets the volume but not the channel.
        synchronized (DlnaCastManager.uiLock) {
            if (DlnaCastManager.uiHandler != null) {
                Message msg = Message.obtain();
                // This message id is given as a literal rather than a Global constant.
                msg.what = 4101;
                // The volume is passed as reported, with no range check.
                msg.arg1 = currentVolume;
                DlnaCastManager.uiHandler.sendMessage(msg);
            }
        }
    }
}
