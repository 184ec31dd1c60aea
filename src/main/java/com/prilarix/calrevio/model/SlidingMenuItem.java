package com.prilarix.calrevio.model;

/**
 * One row of the sliding menu. The row shows only the title; SlidingListAdapter sets isSelected
 * on the row of the current screen.
 */
public class SlidingMenuItem {

	private String title;

	public boolean isSelected = false;

	/**
	 * @param title
	 *            text of the row
	 * @param icon
	 *            icon resource of the row; the rows draw no icon from the item, so it is not kept
	 * @param data
	 *            extra data for the row; the menu passes none, so it is not kept
	 */
	public SlidingMenuItem(String title, int icon, Object data) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
