/*
 * Holds the views of one device row, reused across getView calls.
 */
package com.evmenex.droidsender.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class DeviceViewHolder
{
	TextView detailView;
	ImageView icon;
	TextView name;
	TextView address;
	TextView size;
}
