/*
 * Stand-in for the native UPnP control point's device record: one media server or renderer
 * found on the network (its UDN without "uuid:", friendly name, address, icon URLs, volume range).
 */
package org.upnp.dmc;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DLNA_DeviceData implements Parcelable, Serializable {
	public String URN = "";
	public String devicename = "";
	public String localip = "";
	public String[] iconurl = null;
	public int maxVolume = 100;
	public int stepVolume = 1;

	public DLNA_DeviceData() {
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(URN);
		out.writeString(devicename);
		out.writeString(localip);
		out.writeStringArray(iconurl);
		out.writeInt(maxVolume);
		out.writeInt(stepVolume);
	}

	public static final Parcelable.Creator<DLNA_DeviceData> CREATOR = new Parcelable.Creator<DLNA_DeviceData>() {
		public DLNA_DeviceData createFromParcel(Parcel in) {
			DLNA_DeviceData d = new DLNA_DeviceData();
			d.URN = in.readString();
			d.devicename = in.readString();
			d.localip = in.readString();
			d.iconurl = in.createStringArray();
			d.maxVolume = in.readInt();
			d.stepVolume = in.readInt();
			return d;
		}

		public DLNA_DeviceData[] newArray(int size) {
			return new DLNA_DeviceData[size];
		}
	};
}
