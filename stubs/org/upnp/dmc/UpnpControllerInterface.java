/*
 * Stand-in for the native UPnP control point's callback interface: device list changes and the
 * result of each renderer action (0, or the UPnP or HTTP error code).
 */
package org.upnp.dmc;

import java.util.List;

public interface UpnpControllerInterface {
	void OnUpdateServerDevice();
	void OnUpdateRenderDevice();
	void OnMRStateVariablesChanged(int code, String value);
	void OnStopResult(int code, DLNA_DeviceData device);
	void OnPauseResult(int code, DLNA_DeviceData device);
	void OnSetAVTransportURIResult(int code, DLNA_DeviceData device);
	void OnPlayResult(int code, DLNA_DeviceData device);
	void OnGetCurrentTransportActionsResult(int code, DLNA_DeviceData device);
	void OnGetDeviceCapabilitiesResult(int code, DLNA_DeviceData device);
	void OnGetMediaInfoResult(int code, DLNA_DeviceData device, DLNA_MediaInfo info);
	void OnGetPositionInfoResult(int code, DLNA_DeviceData device, DLNA_PositionInfo info);
	void OnGetTransportInfoResult(int code, DLNA_DeviceData device, DLNA_TransportInfo info);
	void OnGetTransportSettingsResult(int code, DLNA_DeviceData device, DLNA_TransportSettings settings);
	void OnNextResult(int code, DLNA_DeviceData device);
	void OnPreviousResult(int code, DLNA_DeviceData device);
	void OnSeekResult(int code, DLNA_DeviceData device);
	void OnSetPlayModeResult(int code, DLNA_DeviceData device);
	void OnGetCurrentConnectionIDsResult(int code, DLNA_DeviceData device, String ids);
	void OnGetCurrentConnectionInfoResult(int code, DLNA_DeviceData device, DLNA_ConnectionInfo info);
	void OnGetProtocolInfoResult(int code, DLNA_DeviceData device, List<String> sources, List<String> sinks);
	void OnSetMuteResult(int code, DLNA_DeviceData device);
	void OnGetMuteResult(int code, DLNA_DeviceData device, String channel, boolean mute);
	void OnSetVolumeResult(int code, DLNA_DeviceData device);
	void OnGetVolumeResult(int code, DLNA_DeviceData device, String channel, int volume);
}
