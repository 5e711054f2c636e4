/*
 * View click listener that forwards a tap to the builder's positiveListener, with its CustomDialog
 * and button code -1.
 */
package com.evmenex.droidsender.delegate;

import android.view.View;

final class PositiveButtonListener implements View.OnClickListener
{
	final CustomDialog dialog;
	final CustomDialog.Builder builder;

	PositiveButtonListener(CustomDialog.Builder bd, CustomDialog dialog)
	{
		this.builder = bd;
		this.dialog = dialog;
	}
	
	public final void onClick( View view )
	{
		// -1 equals DialogInterface.BUTTON_POSITIVE. positiveListener must be set before a tap
		// arrives.
		builder.positiveListener.onClick( dialog, -1);
	}
}
