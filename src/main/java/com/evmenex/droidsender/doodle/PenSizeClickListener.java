/*
 * Selects a pen width: it clears the highlight from the previously chosen size item, frames this
 * one, stores the width as the shared default and reports it to the menu listener.
 */
package com.evmenex.droidsender.doodle;

import android.view.View;
import android.widget.RelativeLayout;

import com.evmenex.droidsender.delegate.Global;

final class PenSizeClickListener implements View.OnClickListener {
	final RelativeLayout layout;
	final int width;
	final DoodleMenu.MenuWindow window;

	PenSizeClickListener(DoodleMenu.MenuWindow menuWindow, RelativeLayout sizeLayout, int penWidth) {
		window = menuWindow;
		layout = sizeLayout;
		width = penWidth;
	}

	public final void onClick(View v) {
		if (window.selectedSizeBg != null) {
			window.selectedSizeBg.setBackgroundColor(0);
		}
		window.selectedSizeBg = layout;
		window.selectedSizeBg.setBackgroundResource(Global.RES_drawable_drawframe_bg);
		// The default is a static field, so it is shared by all menus and is set even when no
		// listener is attached.
		DoodleMenu.def_pen_width = width;
		if (window.mDoodleMenuListener != null)
			window.mDoodleMenuListener.onDrawSizeChoice(DoodleMenu.def_pen_width);
	}
}
