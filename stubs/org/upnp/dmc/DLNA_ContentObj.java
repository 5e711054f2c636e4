/*
 * Stand-in for the native UPnP control point's content entry: one DIDL container or item of a
 * media server (its id, title, upnp:class and resource URLs).
 */
package org.upnp.dmc;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DLNA_ContentObj implements Parcelable, Serializable {
	public String objid = "";
	public String name = "";
	public String container = "";
	public List<String> srcuri = new ArrayList<String>();

	public DLNA_ContentObj() {
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(objid);
		out.writeString(name);
		out.writeString(container);
		out.writeStringList(srcuri);
	}

	public static final Parcelable.Creator<DLNA_ContentObj> CREATOR = new Parcelable.Creator<DLNA_ContentObj>() {
		public DLNA_ContentObj createFromParcel(Parcel in) {
			DLNA_ContentObj c = new DLNA_ContentObj();
			c.objid = in.readString();
			c.name = in.readString();
			c.container = in.readString();
			in.readStringList(c.srcuri);
			return c;
		}

		public DLNA_ContentObj[] newArray(int size) {
			return new DLNA_ContentObj[size];
		}
	};
}
