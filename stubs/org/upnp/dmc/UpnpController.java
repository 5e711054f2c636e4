/*
 * Stand-in for the native UPnP control point (a JNI library that can't be had here), handing on
 * to jUPnP's control point: SSDP discovery of media servers and renderers, ContentDirectory
 * browsing on the selected server, AVTransport and RenderingControl actions on the selected
 * renderer. Actions answer through UpnpControllerInterface with 0, or the UPnP error code, or
 * the HTTP status (401 passes through); browsing answers synchronously.
 */
package org.upnp.dmc;

import android.content.Context;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.message.header.STAllHeader;
import org.jupnp.model.meta.Icon;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;
import org.jupnp.support.avtransport.callback.GetPositionInfo;
import org.jupnp.support.avtransport.callback.GetTransportInfo;
import org.jupnp.support.avtransport.callback.Pause;
import org.jupnp.support.avtransport.callback.Play;
import org.jupnp.support.avtransport.callback.Seek;
import org.jupnp.support.avtransport.callback.SetAVTransportURI;
import org.jupnp.support.avtransport.callback.Stop;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.renderingcontrol.callback.GetVolume;
import org.jupnp.transport.Router;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamServer;
import org.jupnp.transport.spi.StreamServerConfiguration;
import org.jupnp.support.renderingcontrol.callback.SetVolume;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UpnpController {
	private static final UDAServiceType CONTENT_DIRECTORY = new UDAServiceType("ContentDirectory");
	private static final UDAServiceType AV_TRANSPORT = new UDAServiceType("AVTransport");
	private static final UDAServiceType RENDERING_CONTROL = new UDAServiceType("RenderingControl");

	private UpnpService upnp = null;
	private UpnpControllerInterface listener = null;
	private final Map<String, RemoteDevice> servers = new LinkedHashMap<String, RemoteDevice>();
	private final Map<String, RemoteDevice> renderers = new LinkedHashMap<String, RemoteDevice>();
	// Every device seen, by UDN: one that answers on several addresses is removed and added again
	// as each of them announces it, and a selection made in between still finds it.
	private final Map<String, RemoteDevice> seen = new LinkedHashMap<String, RemoteDevice>();
	private final Object callbacks = new Object();
	private RemoteDevice mediaServer = null;
	private RemoteDevice mediaRenderer = null;
	private String cwd = "0";
	private final LinkedList<String> parents = new LinkedList<String>();

	public UpnpController() {
	}

	/** Starts the control point and searches the network; devices arrive through the listener. */
	public int initUpnpProtocolControllerStack(Context context, UpnpControllerInterface listener, String appName, String reserved, boolean flag) {
		this.listener = listener;
		// Without its runtime check, which would ask for jUPnP's Android configuration. A control
		// point serves nothing over HTTP (it subscribes to no events), so it takes no part in
		// jUPnP's Jetty container, which is one per process: the media server that the app hosts
		// keeps it, also when the control point shuts down.
		upnp = new UpnpServiceImpl(new DefaultUpnpServiceConfiguration(false) {
			@Override
			public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
				return new StreamServer<StreamServerConfiguration>() {
					public void init(InetAddress bindAddress, Router router) {
					}

					public int getPort() {
						return 0;
					}

					public void stop() {
					}

					public StreamServerConfiguration getConfiguration() {
						return null;
					}

					public void run() {
					}
				};
			}
		});
		upnp.startup();
		upnp.getRegistry().addListener(new DefaultRegistryListener() {
			@Override
			public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
				updateDevice(device, true);
			}

			@Override
			public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
				updateDevice(device, false);
			}
		});
		upnp.getControlPoint().search(new STAllHeader());
		return 0;
	}

	public void deinitUpnpProtocolControllerStack() {
		if (upnp != null) upnp.shutdown();
		upnp = null;
		synchronized (this) {
			servers.clear();
			renderers.clear();
			seen.clear();
		}
	}

	private void updateDevice(RemoteDevice device, boolean added) {
		String udn = device.getIdentity().getUdn().getIdentifierString();
		boolean server = device.findService(CONTENT_DIRECTORY) != null;
		boolean renderer = device.findService(AV_TRANSPORT) != null;
		synchronized (this) {
			if (added) seen.put(udn, device);
			if (server) {
				if (added) servers.put(udn, device); else servers.remove(udn);
			}
			if (renderer) {
				if (added) renderers.put(udn, device); else renderers.remove(udn);
			}
		}
		if (listener == null) return;
		// jUPnP calls from several threads; the callbacks come one at a time, so that the list the
		// last of them reads is the newest.
		synchronized (callbacks) {
			if (server) listener.OnUpdateServerDevice();
			if (renderer) listener.OnUpdateRenderDevice();
		}
	}

	private static DLNA_DeviceData toDeviceData(RemoteDevice device) {
		DLNA_DeviceData d = new DLNA_DeviceData();
		d.URN = device.getIdentity().getUdn().getIdentifierString();
		d.devicename = device.getDetails().getFriendlyName();
		d.localip = device.getIdentity().getDescriptorURL().getHost();
		Icon[] icons = device.getIcons();
		if (icons != null && icons.length > 0) {
			d.iconurl = new String[icons.length];
			for (int i = 0; i < icons.length; i++) d.iconurl[i] = device.normalizeURI(icons[i].getUri()).toString();
		}
		return d;
	}

	private synchronized List<DLNA_DeviceData> list(Map<String, RemoteDevice> devices) {
		List<DLNA_DeviceData> ret = new ArrayList<DLNA_DeviceData>();
		for (RemoteDevice device : devices.values()) ret.add(toDeviceData(device));
		return ret;
	}

	public List<DLNA_DeviceData> GetMS() {
		return list(servers);
	}

	public List<DLNA_DeviceData> GetMR() {
		return list(renderers);
	}

	public synchronized void SetMS(DLNA_DeviceData device) {
		mediaServer = device == null ? null : seen.get(device.URN);
		cwd = "0";
		parents.clear();
	}

	public synchronized void SetMR(DLNA_DeviceData device) {
		mediaRenderer = device == null ? null : seen.get(device.URN);
	}

	/** Enters the container objid of the selected server. */
	public synchronized boolean CD(String objid) {
		parents.push(cwd);
		cwd = objid;
		return true;
	}

	/** Goes back to the parent container; false at the root. */
	public synchronized boolean CDParent() {
		if (parents.isEmpty()) return false;
		cwd = parents.pop();
		return true;
	}

	/** Lists count entries of the current container from start; total[0] gets TotalMatches. */
	public List<DLNA_ContentObj> ListDir(int start, int count, Integer[] total) {
		final List<DLNA_ContentObj> ret = new ArrayList<DLNA_ContentObj>();
		final String container;
		final Service service;
		synchronized (this) {
			container = cwd;
			service = mediaServer == null ? null : mediaServer.findService(CONTENT_DIRECTORY);
		}
		if (service == null) return ret;
		final long[] matches = {0};
		Browse browse = new Browse(service, container, BrowseFlag.DIRECT_CHILDREN, "*", start, (long) count) {
			@Override
			public void received(ActionInvocation invocation, DIDLContent didl) {
				Object tm = invocation.getOutput("TotalMatches") == null ? null : invocation.getOutput("TotalMatches").getValue();
				if (tm != null) matches[0] = Long.parseLong(tm.toString());
				for (Container c : didl.getContainers()) ret.add(toContentObj(c));
				for (Item i : didl.getItems()) ret.add(toContentObj(i));
			}

			@Override
			public void updateStatus(Status status) {
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
			}
		};
		runNow(browse);
		if (total != null && total.length > 0) total[0] = (int) matches[0];
		return ret;
	}

	/** The resources and date of one object of the selected server, or null. */
	public DLNA_MediaObject GetMediaObjectInfo(String objid) {
		Service service;
		synchronized (this) {
			service = mediaServer == null ? null : mediaServer.findService(CONTENT_DIRECTORY);
		}
		if (service == null) return null;
		final DLNA_MediaObject[] ret = {null};
		Browse browse = new Browse(service, objid, BrowseFlag.METADATA) {
			@Override
			public void received(ActionInvocation invocation, DIDLContent didl) {
				List<DIDLObject> objects = new ArrayList<DIDLObject>(didl.getItems());
				objects.addAll(didl.getContainers());
				if (objects.isEmpty()) return;
				DIDLObject o = objects.get(0);
				DLNA_MediaObject m = new DLNA_MediaObject();
				for (Res res : o.getResources()) {
					DLNA_MediaItemResource r = new DLNA_MediaItemResource();
					r.m_Uri = res.getValue();
					if (res.getSize() != null) r.m_Size = res.getSize();
					if (res.getResolution() != null) r.m_Resolution = res.getResolution();
					m.itemresource.add(r);
				}
				DIDLObject.Property<?> date = o.getFirstProperty(DIDLObject.Property.DC.DATE.class);
				if (date != null && date.getValue() != null) m.m_Date = date.getValue().toString();
				ret[0] = m;
			}

			@Override
			public void updateStatus(Status status) {
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
			}
		};
		runNow(browse);
		return ret[0];
	}

	private static DLNA_ContentObj toContentObj(DIDLObject o) {
		DLNA_ContentObj c = new DLNA_ContentObj();
		c.objid = o.getId();
		c.name = o.getTitle();
		c.container = o.getClazz() == null ? "" : o.getClazz().getValue();
		for (Res res : o.getResources()) {
			if (res.getValue() != null) c.srcuri.add(res.getValue());
		}
		return c;
	}

	private void runNow(ActionCallback callback) {
		UpnpService service = upnp;
		if (service == null) return;
		callback.setControlPoint(service.getControlPoint());
		callback.run();
	}

	/** The error code of a failed action: the HTTP status for 401 and transport errors, else the UPnP code. */
	private static int errorCode(ActionInvocation invocation, UpnpResponse operation) {
		if (operation != null && operation.getStatusCode() == 401) return 401;
		if (invocation.getFailure() != null && invocation.getFailure().getErrorCode() > 0) return invocation.getFailure().getErrorCode();
		return operation != null ? operation.getStatusCode() : 500;
	}

	private Service rendererService(UDAServiceType type) {
		synchronized (this) {
			return mediaRenderer == null ? null : mediaRenderer.findService(type);
		}
	}

	private DLNA_DeviceData rendererData() {
		synchronized (this) {
			return mediaRenderer == null ? null : toDeviceData(mediaRenderer);
		}
	}

	private void execute(ActionCallback callback) {
		UpnpService service = upnp;
		if (service != null) service.getControlPoint().execute(callback);
	}

	public void SetCustomURI(String uri, String didl) {
		Service service = rendererService(AV_TRANSPORT);
		final DLNA_DeviceData device = rendererData();
		if (service == null) return;
		execute(new SetAVTransportURI(service, uri, didl) {
			@Override
			public void success(ActionInvocation invocation) {
				if (listener != null) listener.OnSetAVTransportURIResult(0, device);
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (listener != null) listener.OnSetAVTransportURIResult(errorCode(invocation, operation), device);
			}
		});
	}

	public void Play() {
		Service service = rendererService(AV_TRANSPORT);
		final DLNA_DeviceData device = rendererData();
		if (service == null) return;
		execute(new Play(service) {
			@Override
			public void success(ActionInvocation invocation) {
				if (listener != null) listener.OnPlayResult(0, device);
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (listener != null) listener.OnPlayResult(errorCode(invocation, operation), device);
			}
		});
	}

	public void Pause() {
		Service service = rendererService(AV_TRANSPORT);
		final DLNA_DeviceData device = rendererData();
		if (service == null) return;
		execute(new Pause(service) {
			@Override
			public void success(ActionInvocation invocation) {
				if (listener != null) listener.OnPauseResult(0, device);
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (listener != null) listener.OnPauseResult(errorCode(invocation, operation), device);
			}
		});
	}

	public void Stop() {
		Service service = rendererService(AV_TRANSPORT);
		final DLNA_DeviceData device = rendererData();
		if (service == null) return;
		execute(new Stop(service) {
			@Override
			public void success(ActionInvocation invocation) {
				if (listener != null) listener.OnStopResult(0, device);
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (listener != null) listener.OnStopResult(errorCode(invocation, operation), device);
			}
		});
	}

	/** time is the REL_TIME target, "hh:mm:ss". */
	public void Seek(String time) {
		Service service = rendererService(AV_TRANSPORT);
		final DLNA_DeviceData device = rendererData();
		if (service == null) return;
		execute(new Seek(service, time) {
			@Override
			public void success(ActionInvocation invocation) {
				if (listener != null) listener.OnSeekResult(0, device);
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (listener != null) listener.OnSeekResult(errorCode(invocation, operation), device);
			}
		});
	}

	public void GetVolume() {
		Service service = rendererService(RENDERING_CONTROL);
		final DLNA_DeviceData device = rendererData();
		if (service == null) return;
		execute(new GetVolume(service) {
			@Override
			public void received(ActionInvocation invocation, int volume) {
				if (listener != null) listener.OnGetVolumeResult(0, device, "Master", volume);
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (listener != null) listener.OnGetVolumeResult(errorCode(invocation, operation), device, "Master", 0);
			}
		});
	}

	public void SetVolume(int volume) {
		Service service = rendererService(RENDERING_CONTROL);
		final DLNA_DeviceData device = rendererData();
		if (service == null) return;
		execute(new SetVolume(service, volume) {
			@Override
			public void success(ActionInvocation invocation) {
				if (listener != null) listener.OnSetVolumeResult(0, device);
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (listener != null) listener.OnSetVolumeResult(errorCode(invocation, operation), device);
			}
		});
	}

	public void GetPositionInfo() {
		Service service = rendererService(AV_TRANSPORT);
		final DLNA_DeviceData device = rendererData();
		if (service == null) return;
		execute(new GetPositionInfo(service) {
			@Override
			public void received(ActionInvocation invocation, PositionInfo p) {
				if (listener != null) listener.OnGetPositionInfoResult(0, device, new DLNA_PositionInfo((int) p.getTrack().getValue().longValue(),
						p.getTrackDurationSeconds(), p.getTrackMetaData(), p.getTrackURI(), p.getTrackElapsedSeconds(),
						p.getTrackElapsedSeconds(), p.getRelCount(), p.getAbsCount()));
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (listener != null) listener.OnGetPositionInfoResult(errorCode(invocation, operation), device, null);
			}
		});
	}

	public void GetTransportInfo() {
		Service service = rendererService(AV_TRANSPORT);
		final DLNA_DeviceData device = rendererData();
		if (service == null) return;
		execute(new GetTransportInfo(service) {
			@Override
			public void received(ActionInvocation invocation, TransportInfo t) {
				if (listener != null) listener.OnGetTransportInfoResult(0, device, new DLNA_TransportInfo(t.getCurrentTransportState().getValue(),
						t.getCurrentTransportStatus().getValue(), t.getCurrentSpeed()));
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (listener != null) listener.OnGetTransportInfoResult(errorCode(invocation, operation), device, null);
			}
		});
	}
}
