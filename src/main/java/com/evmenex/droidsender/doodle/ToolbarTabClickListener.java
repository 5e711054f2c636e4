/*
 * Handles a click on one toolbar tab. The first tab toggles the color and size rows, the next two
 * set the shared pen mode to 1 or 2, and the rest ask the menu listener to undo, clear or take a
 * screenshot. Listener calls are skipped while none is set. After any tab, it re-marks which of
 * the two mode items is framed.
 */
package com.evmenex.droidsender.doodle;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evmenex.droidsender.delegate.Global;

final class ToolbarTabClickListener implements View.OnClickListener {
	final RelativeLayout layout;
	final ImageView icon;
	final LinearLayout itemContainer;
	final int tab;
	final DoodleMenu.MenuWindow window;

	ToolbarTabClickListener(DoodleMenu.MenuWindow menuWindow, RelativeLayout tabLayout, int tabIndex, ImageView tabIcon,
			LinearLayout tabContainer) {
		window = menuWindow;
		layout = tabLayout;
		tab = tabIndex;
		icon = tabIcon;
		itemContainer = tabContainer;
	}

	public final void onClick(View v) {
		// Only the previously tracked tab's background is cleared before this layout becomes the
		// tracked one.
		if (window.selectedDrawBg != null)
			window.selectedDrawBg.setBackgroundColor(0);
		window.selectedDrawBg = layout;
		switch (tab) {
		case 0:
			// Both rows hide only when both are shown; any other state shows both, and the icon
			// swaps to the close image.
			if (window.colorItemsLayout.isShown() && window.sizeItemsLayout.isShown()) {
				window.colorItemsLayout.setVisibility(View.GONE);
				window.sizeItemsLayout.setVisibility(View.GONE);				
				// Hiding the rows restores the tab's normal icon from drawIcons.
				icon.setImageResource(window.drawIcons[tab]);
			} else {
				window.colorItemsLayout.setVisibility(View.VISIBLE);
				window.sizeItemsLayout.setVisibility(View.VISIBLE);
				icon.setImageResource(Global.RES_drawable_drawclose);
			}
			break;

		case 1:
			// The mode is stored statically before the listener is told, so it is kept even when
			// no listener is attached.
			DoodleMenu.def_pen_mode = 1;
			if (window.mDoodleMenuListener != null)
				window.mDoodleMenuListener.onDrawTypeChoice(DoodleMenu.def_pen_mode);
			break;

		case 2:
			DoodleMenu.def_pen_mode = 2;
			if (window.mDoodleMenuListener != null)
				window.mDoodleMenuListener.onDrawTypeChoice(DoodleMenu.def_pen_mode);
			break;

		case 3:
			if (window.mDoodleMenuListener != null)
				window.mDoodleMenuListener.onDrawRevertPath();
			break;

		case 4:
			if (window.mDoodleMenuListener != null)
				window.mDoodleMenuListener.onDrawClearPath();
			break;

		case 5:
			if (window.mDoodleMenuListener != null)
				window.mDoodleMenuListener.onDrawScreenShot();
			break;
		}
		// Expects def_pen_mode to be 1 or 2, with children 1 and 2 as the mode items: mode 1
		// clears child 2 and frames child 1, and mode 2 does the reverse.
		itemContainer.getChildAt(3 - DoodleMenu.def_pen_mode).findViewById(Global.RES_drawitem_draw_bg).setBackgroundColor(0);
		itemContainer.getChildAt(DoodleMenu.def_pen_mode).findViewById(Global.RES_drawitem_draw_bg)
				.setBackgroundResource(Global.RES_drawable_drawframe_bg);
	}
}
