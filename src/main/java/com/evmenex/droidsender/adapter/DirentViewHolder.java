package com.evmenex.droidsender.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a row's views, found once at inflation and reused on recycle.
 */
final class DirentViewHolder
{
	TextView detailView;
	ImageView icon;
	TextView name;
	TextView size;
	TextView date;
}
