package com.velverix.enterprisecontact.swipemenu;

/**
 * Fills the menu of each row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator {

	void createMenu(SwipeMenu menu);
}
