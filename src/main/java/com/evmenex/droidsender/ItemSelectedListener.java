package com.evmenex.droidsender;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

/**
 * Moving the selection with the D-pad highlights the row, in the device list by host name and in
 * the file list by position.
 */
final class ItemSelectedListener implements OnItemSelectedListener
{
	final SenderActivity activity;

	ItemSelectedListener(SenderActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent == activity.deviceListView) {
			if (position < activity.allDevices.size()) {
				activity.deviceAdapter.setClickPosition(activity.allDevices.get(position).hostname);
				activity.deviceAdapter.notifyDataSetChanged();
			}
		}
		else {
			activity.fileAdapter.setClickPosition(position);
			activity.fileAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		if (parent == activity.deviceListView) {
			activity.deviceAdapter.resetClickPosition();
			activity.deviceAdapter.notifyDataSetChanged();
		}
		else {
			activity.fileAdapter.clearClickPosition();
			activity.fileAdapter.notifyDataSetChanged();
		}
	}
}
