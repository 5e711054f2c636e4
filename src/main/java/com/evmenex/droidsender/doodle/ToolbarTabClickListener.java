package com.evmenex.droidsender.doodle;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evmenex.droidsender.delegate.Global;

final class ToolbarTabClickListener implements android.view.View.OnClickListener {
	final RelativeLayout layout;
	final ImageView icon;
	final LinearLayout itemContainer;
	final int tab;
	final DoodleMenu.MenuWindow window;

	ToolbarTabClickListener(DoodleMenu.MenuWindow menuwindow, RelativeLayout relativelayout, int i, ImageView imageview,
			LinearLayout linearlayout) {
		window = menuwindow;
		layout = relativelayout;
		tab = i;
		icon = imageview;
		itemContainer = linearlayout;
	}

	public final void onClick(View view1) {
		if (window.selectedDrawBg != null)
			window.selectedDrawBg.setBackgroundColor(0);
		// Only the background of the previous tab is cleared; this tab becomes the one cleared on
		// the next click.
		window.selectedDrawBg = layout;
		switch (tab) {
		case 0:
			// 8 is GONE and 0 is VISIBLE. Both rows hide only when both are shown; any other state
			// shows both, and the icon swaps to the close image.
			if (window.colorItemsLayout.isShown() && window.sizeItemsLayout.isShown()) {
				window.colorItemsLayout.setVisibility(8);
				window.sizeItemsLayout.setVisibility(8);				
				icon.setImageResource(window.drawIcons[tab]);
			} else {
				window.colorItemsLayout.setVisibility(0);
				window.sizeItemsLayout.setVisibility(0);
				icon.setImageResource(Global.RES_drawable_drawclose);
			}
			break;

		case 1:
			// Pen mode is static, so every menu shares it and the choice outlives this click.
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
		// Runs for every tab, so the pen mode frame is redrawn on any click. With mode 1 or 2, 3 -
		// mode is the other pen tab: mode 1 clears child 2 and frames child 1.
		itemContainer.getChildAt(3 - DoodleMenu.def_pen_mode).findViewById(Global.RES_drawitem_draw_bg).setBackgroundColor(0);
		itemContainer.getChildAt(DoodleMenu.def_pen_mode).findViewById(Global.RES_drawitem_draw_bg)
				.setBackgroundResource(Global.RES_drawable_drawframe_bg);
	}
}
