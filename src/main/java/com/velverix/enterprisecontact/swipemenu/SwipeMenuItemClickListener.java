package com.velverix.enterprisecontact.swipemenu;

/**
 * Told when an item of a row's swipe menu is tapped.
 */
public interface SwipeMenuItemClickListener {

	/**
	 * @param position the row's position in the adapter
	 * @param index the item's index in the menu
	 * @return true to keep the menu open, false to close it
	 */
	boolean onMenuItemClick(int position, int index);
}
