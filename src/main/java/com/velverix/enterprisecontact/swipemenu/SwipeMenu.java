package com.velverix.enterprisecontact.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a swiped row of a SwipeMenuListView shows, in order from left to right.
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
