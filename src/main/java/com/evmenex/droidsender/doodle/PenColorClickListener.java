/*
 * Selects a pen color: it clears the highlight from the previously chosen swatch, frames this one,
 * stores the color as the shared default and reports it to the menu listener.
 */
package com.evmenex.droidsender.doodle;

import android.view.View;
import android.widget.RelativeLayout;

import com.evmenex.droidsender.delegate.Global;

final class PenColorClickListener implements View.OnClickListener {
	final RelativeLayout layout;
	final int color;
	final DoodleMenu.MenuWindow window;

	PenColorClickListener(DoodleMenu.MenuWindow menuWindow, RelativeLayout colorLayout, int penColor) {
		window = menuWindow;
		layout = colorLayout;
		color = penColor;
	}

	public final void onClick(View v) {
		if (window.selectedColorBg != null) {
			window.selectedColorBg.setBackgroundColor(0);
		}
		window.selectedColorBg = layout;
		window.selectedColorBg.setBackgroundResource(Global.RES_drawable_drawframe_bg);
		// The default is a static field, so it is shared by all menus and is set even when no
		// listener is attached.
		DoodleMenu.def_pen_color = color;
		if (window.mDoodleMenuListener != null)
			window.mDoodleMenuListener.onDrawColorChoice(DoodleMenu.def_pen_color);
	}
}
