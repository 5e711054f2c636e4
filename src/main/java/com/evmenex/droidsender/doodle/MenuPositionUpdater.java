/*
 * Moves the menu window to the menu's saved last position, then stores the menu's current left and
 * top as the window's location.
 */
package com.evmenex.droidsender.doodle;

final class MenuPositionUpdater implements Runnable {
	final DoodleMenu menu;

	MenuPositionUpdater(DoodleMenu doodleMenu) {
		menu = doodleMenu;
	}

	public final void run() {
		menu.mMenuWindow.move(menu.lastLeft, menu.lastTop);
		menu.mMenuWindow.setLocation(menu.getLeft(), menu.getTop());
	}
}
