/*
 * Sends the current item to the chosen renderer on a background thread. It snapshots
 * DlnaCastManager.currentItem, returns if the play session has changed since the thread was
 * created, and resolves the item's URI, size and title through buildMediaSource. AirPlay targets
 * (type 7) are driven directly through RemotePlayerBridge. Other targets get DIDL metadata chosen
 * by format, then either a direct SetCustomURI call or a SetAVTransportURI SOAP envelope appended
 * to soapQueue for ActionQueueWorker to send.
 */
package com.evmenex.droidsender.delegate;

import android.util.Log;

import java.io.File;
import java.net.URL;

import com.evmenex.droidsender.airplay.client.RemotePlayerBridge;
import com.evmenex.droidsender.airplay.photo.PhotoOptions;

final class SetUriThread extends Thread {
    /**
     * Session id at creation time; a mismatch with playSessionId makes run do nothing.
     */
    final int generation;
    /**
     * A non-empty value marks the media as local and is passed on to buildDidlMetadata.
     */
    final String extraUri;
    final String title;
    final DlnaCastManager owner;

    SetUriThread(DlnaCastManager owner, int generation, String extraUri,
            String title) {
        this.owner = owner;
        this.generation = generation;
        this.extraUri = extraUri;
        this.title = title;
    }

    @Override
    public final void run() {
        // Every later step reads this clone2 snapshot rather than currentItem itself.
        Global.DirentObj currentSnapshot = DlnaCastManager.currentItem
                .clone2();
        if (generation != DlnaCastManager.playSessionId)
            return;
        NamedEntry entry = DlnaCastManager.buildMediaSource(
                currentSnapshot, false);
        if (entry == null)
            return;
        // NamedEntry fields are used here as URI (name), size and title (path).
        String mediaUri = entry.name;
        long mediaSize = entry.size;
        String mediaTitle = entry.path;
        boolean isLocal = false;
        if (extraUri != null && extraUri.length() > 0)
            isLocal = true;
        if (DlnaCastManager.targetDevice.type == 7) {
            try {
                if (RemotePlayerBridge.session != null) {
                    if (isLocal)
                        RemotePlayerBridge.session
                                .setTitle(title);
                    // Photos (fmt 2) are downloaded to a fixed file under sdcardPath and shown
                    // from that file; video (8) and audio (4) are passed by URL; other formats
                    // send nothing.
                    if (currentSnapshot.fmt == 2) {
                        String tmpPhoto = Global.sdcardPath
                                + "/.airplay_photo.jpg";
                        Global.DeleteFile(tmpPhoto);
                        Global.doHttpRequest(
                                null, "GET", "", mediaUri, "",
                                null, null, "", 0, 0, 0,
                                tmpPhoto);
                        RemotePlayerBridge.session
                                .showPhoto(new File(tmpPhoto),
                                        RemotePlayerBridge
                                                .getTarget(),
                                        PhotoOptions.getTransition());
                    } else if (currentSnapshot.fmt == 8
                            || currentSnapshot.fmt == 4) {
                        RemotePlayerBridge.session
                                .playMedia(new URL(
                                        mediaUri), RemotePlayerBridge
                                        .getTarget());
                    }
                }
            } catch (Exception e2) {
                Log.w(Global.LOGTAG, "AirPlay cast failed: " + e2);
            }
            // AirPlay targets always stop here, whether or not the cast succeeded; any exception
            // above is only logged.
            return;
        }
        // Stays empty for formats other than 8, 4, 2 and 16, and the URI is still sent with empty
        // metadata.
        String meta = "";
        if (currentSnapshot.fmt == 8) {
            // Video of type 4 is labelled "AirPinMirroring" with size 2147483647; any other video
            // uses its file name and resolved size.
            if (currentSnapshot.type != 4)
                meta = DlnaCastManager
                        .buildDidlMetadata(currentSnapshot,
                                currentSnapshot.filename,
                                "object.item.videoItem.movie",
                                mediaTitle, mediaUri, mediaSize,
                                isLocal, extraUri);
            else
                meta = DlnaCastManager
                        .buildDidlMetadata(currentSnapshot,
                                "AirPinMirroring",
                                "object.item.videoItem.movie",
                                mediaTitle, mediaUri,
                                2147483647L, isLocal,
                                extraUri);
        } else if (currentSnapshot.fmt == 4)
            meta = DlnaCastManager
                    .buildDidlMetadata(currentSnapshot,
                            currentSnapshot.filename,
                            "object.item.audioItem.music",
                            mediaTitle, mediaUri, mediaSize,
                            isLocal, extraUri);
        else if (currentSnapshot.fmt == 2)
            meta = DlnaCastManager
                    .buildDidlMetadata(currentSnapshot,
                            currentSnapshot.filename,
                            "object.item.imageItem.photo",
                            mediaTitle, mediaUri, mediaSize,
                            isLocal, extraUri);
        else if (currentSnapshot.fmt == 16)
            meta = DlnaCastManager
                    .buildDidlMetadata(currentSnapshot,
                            currentSnapshot.filename,
                            "object.item.textItem.text",
                            mediaTitle, mediaUri, mediaSize,
                            isLocal, extraUri);
        Log.i(Global.LOGTAG, "SetURI: " + mediaUri + "\n");
        // discovertype 1 goes through the UPnP controller and 2 builds a raw SOAP request; any
        // other value sends nothing but still sleeps.
        if (DlnaCastManager.targetDevice.discovertype == 1) {
            owner.upnpController
                    .SetCustomURI(mediaUri, meta);
        } else if (DlnaCastManager.targetDevice.discovertype == 2) {
            // The DIDL XML is escaped so that it is carried as text inside CurrentURIMetaData;
            // the URI is escaped the same way.
            meta = DelegateUPnP.escapeXml(meta);
            // The control path and action are fixed strings, not read from the device.
            String ctrlPath = "/upnp/control/rendertransport1";
            String action = "AVTransport:1#SetAVTransportURI";
            String body = String
                    .format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
                            + "<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" "
                            + "xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                            + "<s:Body>"
                            + "<u:SetAVTransportURI xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">"
                            + "<InstanceID>0</InstanceID>"
                            + "<CurrentURI>%s</CurrentURI>"
                            + "<CurrentURIMetaData>%s</CurrentURIMetaData>"
                            + "</u:SetAVTransportURI>" + "</s:Body>"
                            + "</s:Envelope>", DelegateUPnP.escapeXml(mediaUri), meta);
            // Appended under soapLock, the same lock ActionQueueWorker holds when it removes
            // actions.
            synchronized (DlnaCastManager.soapLock) {
                // bodyLength is the body's character count, which is always positive here, so the
                // worker will send it.
                PendingAction pa = new PendingAction(
                        owner,
                        DlnaCastManager.targetDevice, ctrlPath,
                        action, body, body.length());
                DlnaCastManager.soapQueue.addLast(pa);
            }
        }
        Global.do_sleep(30);
    }
}
