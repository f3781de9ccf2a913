// Small replacement, written from the app's calls, for the swipe-menu list library (not served here):
// makes the menu of each row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
