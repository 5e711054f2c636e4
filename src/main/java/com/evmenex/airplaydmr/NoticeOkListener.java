/*
 * Works like the confirm handler: it marks the notice as seen in the shared config, then calls
 * exitNotice with the stored id.
 */
package com.evmenex.airplaydmr;

import android.content.DialogInterface;

final class NoticeOkListener implements DialogInterface.OnClickListener 
{
	final int noticeId;
	NoticeOkListener(int i) {
		super();
		noticeId = i;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		WaxPlayService._config.setNoticed();
		WaxPlayService.exitNotice(noticeId);
	}
}
