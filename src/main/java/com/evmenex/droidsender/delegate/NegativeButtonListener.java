/*
 * View click listener that forwards a tap to the builder's negativeListener, with its CustomDialog
 * and button code -2.
 */
package com.evmenex.droidsender.delegate;

import android.view.View;

final class NegativeButtonListener implements View.OnClickListener
{
	final CustomDialog dialog;
	final CustomDialog.Builder builder;

	NegativeButtonListener(CustomDialog.Builder bd, CustomDialog dialog)
	{
		this.builder = bd;
		this.dialog = dialog;
	}
	
	public final void onClick( View view )
	{
		// -2 equals DialogInterface.BUTTON_NEGATIVE. negativeListener must be set before a tap
		// arrives.
		builder.negativeListener.onClick( dialog, -2);
	}
}
