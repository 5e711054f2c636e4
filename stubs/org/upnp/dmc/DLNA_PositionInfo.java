/*
 * Stand-in for the native UPnP control point's GetPositionInfo result (times in seconds).
 */
package org.upnp.dmc;

public class DLNA_PositionInfo {
	public long track_duration;
	public long abs_time;

	/** Of the result, the app reads the duration and the position. */
	public DLNA_PositionInfo(int track, long track_duration, String track_metadata, String track_uri,
			long rel_time, long abs_time, int rel_count, int abs_count) {
		this.track_duration = track_duration;
		this.abs_time = abs_time;
	}
}
