/*
 * Asks the activity for the next page whenever the scroll state changes while the last row is in
 * view.
 */
package com.evmenex.droidsender;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

final class ScrollLoadListener implements OnScrollListener 
{
	final SenderActivity activity; 
	
	ScrollLoadListener(SenderActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A busyCount above zero means a request is still pending, so no further page is
		// requested.
		if (activity.busyCount>0) {
			return;
		}
		else if (view.getLastVisiblePosition() == view.getCount() - 1) {                        	
			activity.loadMoreItems(true);                        	
		}
	}
}
