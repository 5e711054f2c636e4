package com.evmenex.testing;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.support.model.item.VideoItem;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * UPnP devices that a test hosts with jUPnP: two MediaServers, "Test Server" and "Other Server"
 * (each: Movies with 20 videos, Music with one song), and two MediaRenderers, "Test Renderer",
 * which keeps what it is told and fetches the URI it plays with a Range request, and "Locked
 * Renderer", which refuses SetAVTransportURI with 401 and isn't one the mirror-cast control
 * lists. Start it before the app's control point: jUPnP's Jetty container is one per process and
 * serves the first service's devices.
 */
public class UpnpTestDevices {
    public static volatile String uri, metadata, seekTarget, rangeStatus, rangeBody, state = "NO_MEDIA_PRESENT";
    public static volatile int volume = 20;
    /** Begins as the renderers that the mirror-cast control lists do. */
    static final String RENDERER_UDN = "e59fe16a-18c4-9664-6ac6-000000000001";
    static final Map<String, Container> containers = new LinkedHashMap<>();
    static UpnpService upnp;

    public static void start() throws Exception {
        Container root = new Container("0", "-1", "Root", null, new DIDLObject.Class("object.container"), 2);
        Container movies = new Container("1", "0", "Movies", null, new DIDLObject.Class("object.container.storageFolder"), 20);
        Container music = new Container("2", "0", "Music", null, new DIDLObject.Class("object.container.storageFolder"), 1);
        root.addContainer(movies);
        root.addContainer(music);
        for (int i = 1; i <= 20; i++) {
            String name = String.format("clip%02d.mp4", i);
            movies.addItem(new VideoItem("1/" + i, "1", name, null,
                    new Res(new ProtocolInfo("http-get:*:video/mp4:*"), 1000L + i, "http://10.77.0.1:1/" + name)));
        }
        music.addItem(new MusicTrack("2/1", "2", "song.mp3", null, null, (String) null,
                new Res(new ProtocolInfo("http-get:*:audio/mpeg:*"), 3000L, "http://10.77.0.1:1/song.mp3")));
        containers.put("0", root);
        containers.put("1", movies);
        containers.put("2", music);

        // One address on the test network: a device announced from several is taken as moved
        // each time, and its actions race with that.
        System.setProperty("org.jupnp.network.useAddresses", "10.77.0.1");
        upnp = new UpnpServiceImpl(new DefaultUpnpServiceConfiguration(false) {
        });
        upnp.startup();
        upnp.getRegistry().addDevice(device("MediaServer", "Test Server", new UDN(UUID.nameUUIDFromBytes(new byte[] {1})), service(Directory.class)));
        upnp.getRegistry().addDevice(device("MediaServer", "Other Server", new UDN(UUID.nameUUIDFromBytes(new byte[] {3})), service(Directory.class)));
        upnp.getRegistry().addDevice(device("MediaRenderer", "Test Renderer", new UDN(RENDERER_UDN), service(Transport.class), service(Rendering.class)));
        upnp.getRegistry().addDevice(device("MediaRenderer", "Locked Renderer", new UDN(UUID.nameUUIDFromBytes(new byte[] {2})), service(LockedTransport.class), service(Rendering.class)));
    }

    public static void stop() {
        if (upnp != null) upnp.shutdown();
    }

    static LocalDevice device(String type, String name, UDN udn, LocalService<?>... services) throws Exception {
        return new LocalDevice(new DeviceIdentity(udn), new UDADeviceType(type, 1),
                new DeviceDetails(name), services);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static LocalService<?> service(Class<?> impl) {
        LocalService service = new AnnotationLocalServiceBinder().read(impl);
        service.setManager(new DefaultServiceManager(service, impl));
        return service;
    }

    public static class Directory extends AbstractContentDirectoryService {
        @Override
        public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult,
                long maxResults, SortCriterion[] orderby) {
            try {
                DIDLContent didl = new DIDLContent();
                Container c = containers.get(objectID);
                if (browseFlag == BrowseFlag.METADATA) {
                    if (c != null) didl.addContainer(c);
                    for (Container each : containers.values())
                        for (Item item : each.getItems()) if (item.getId().equals(objectID)) didl.addItem(item);
                    return new BrowseResult(new DIDLParser().generate(didl), 1, 1);
                }
                List<DIDLObject> children = new ArrayList<>(c.getContainers());
                children.addAll(c.getItems());
                int end = (int) Math.min(children.size(), firstResult + (maxResults == 0 ? children.size() : maxResults));
                for (DIDLObject o : children.subList((int) Math.min(firstResult, end), end)) {
                    if (o instanceof Container) didl.addContainer((Container) o); else didl.addItem((Item) o);
                }
                return new BrowseResult(new DIDLParser().generate(didl), didl.getCount(), children.size());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static class Transport extends AbstractAVTransportService {
        @Override
        public void setAVTransportURI(UnsignedIntegerFourBytes id, String currentURI, String currentURIMetaData) throws AVTransportException {
            uri = currentURI;
            metadata = currentURIMetaData;
            state = "STOPPED";
        }

        /** Fetches what it was given from its third byte on, as a player that resumes would. */
        @Override
        public void play(UnsignedIntegerFourBytes id, String speed) {
            state = "PLAYING";
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
                c.setRequestProperty("Range", "bytes=2-");
                rangeStatus = c.getResponseCode() + " " + c.getHeaderField("Content-Range");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    in.transferTo(out);
                }
                rangeBody = out.toString("UTF-8");
            } catch (Exception e) {
                rangeStatus = e.toString();
            }
        }

        @Override public void pause(UnsignedIntegerFourBytes id) { state = "PAUSED_PLAYBACK"; }
        @Override public void stop(UnsignedIntegerFourBytes id) { state = "STOPPED"; }
        @Override public void seek(UnsignedIntegerFourBytes id, String unit, String target) { seekTarget = target; }
        @Override public TransportInfo getTransportInfo(UnsignedIntegerFourBytes id) { return new TransportInfo(TransportState.valueOf(state)); }
        @Override public PositionInfo getPositionInfo(UnsignedIntegerFourBytes id) {
            String at = seekTarget == null ? "00:00:00" : seekTarget;
            return new PositionInfo(1, "00:10:00", uri, at, at);
        }
        @Override public MediaInfo getMediaInfo(UnsignedIntegerFourBytes id) { return new MediaInfo(uri, metadata); }
        @Override public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes id) { return new DeviceCapabilities(new org.jupnp.support.model.StorageMedium[0]); }
        @Override public TransportSettings getTransportSettings(UnsignedIntegerFourBytes id) { return new TransportSettings(); }
        @Override public void setNextAVTransportURI(UnsignedIntegerFourBytes id, String u, String m) { }
        @Override public void record(UnsignedIntegerFourBytes id) { }
        @Override public void next(UnsignedIntegerFourBytes id) { }
        @Override public void previous(UnsignedIntegerFourBytes id) { }
        @Override public void setPlayMode(UnsignedIntegerFourBytes id, String mode) { }
        @Override public void setRecordQualityMode(UnsignedIntegerFourBytes id, String mode) { }
        @Override protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes id) { return new TransportAction[0]; }
        @Override public UnsignedIntegerFourBytes[] getCurrentInstanceIds() { return new UnsignedIntegerFourBytes[] {new UnsignedIntegerFourBytes(0)}; }
    }

    public static class LockedTransport extends Transport {
        @Override
        public void setAVTransportURI(UnsignedIntegerFourBytes id, String currentURI, String currentURIMetaData) throws AVTransportException {
            throw new AVTransportException(401, "Unauthorized");
        }
    }

    public static class Rendering extends AbstractAudioRenderingControl {
        @Override public boolean getMute(UnsignedIntegerFourBytes id, String channel) { return false; }
        @Override public void setMute(UnsignedIntegerFourBytes id, String channel, boolean mute) { }
        @Override public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes id, String channel) { return new UnsignedIntegerTwoBytes(volume); }
        @Override public void setVolume(UnsignedIntegerFourBytes id, String channel, UnsignedIntegerTwoBytes v) { volume = v.getValue().intValue(); }
        @Override protected Channel[] getCurrentChannels() { return new Channel[] {Channel.Master}; }
        @Override public UnsignedIntegerFourBytes[] getCurrentInstanceIds() { return new UnsignedIntegerFourBytes[] {new UnsignedIntegerFourBytes(0)}; }
    }
}
