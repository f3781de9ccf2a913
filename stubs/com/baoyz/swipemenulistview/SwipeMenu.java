// Small replacement, written from the app's calls, for the swipe-menu list library (not served here):
// the items one row shows when it is swiped sideways.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	/** Made by SwipeMenuListView for each row. */
	SwipeMenu() {
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
