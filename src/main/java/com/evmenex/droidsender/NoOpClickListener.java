/*
 * Click listener that ignores every click. The activity passed in is only stored.
 */
package com.evmenex.droidsender;

import android.view.View;
import android.view.View.OnClickListener;

final class NoOpClickListener implements OnClickListener 
{
	final SenderActivity activity;
	
	NoOpClickListener(SenderActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
	}
}
