/*
 * Dialog button handler that marks the notice as seen in the service's shared config, then calls
 * WaxPlayService.exitNotice with the id given at construction.
 */
package com.evmenex.airplaydmr;

import android.content.DialogInterface;

final class NoticeConfirmListener implements DialogInterface.OnClickListener 
{
	final int noticeId;
	NoticeConfirmListener(int val) {
		super();
		noticeId = val;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		WaxPlayService._config.setNoticed();
		WaxPlayService.exitNotice(noticeId);
	}
}
