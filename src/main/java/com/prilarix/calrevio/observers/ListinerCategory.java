/*
 * Categories that tag events passed to EventObserver.broadCastEvent.
 */
package com.prilarix.calrevio.observers;

public enum ListinerCategory {
	UPDATE_ANSWER, UPDATE_HOME,UPDATE_EVENTS,UPDATE_FEED,UPDATE_PLAYER,UPDATE_REACTION,UPDATE_VIEW, UPDATE_FOLLOW, DELETE_FEED, UPDATE_CONTACT_FOLLOW, UPDATE_CONTACT_INVITE,UPDATE_MENU,
	UPDATE_ALERTS,UPDATE_FOLLOWERS,UPDATE_FOLLOWING,UPDATE_FB_CONTACTS,UPDATE_INBOX,
	UPDATE_CHAT,
	ALL,
	FEEDS,
	FINISH_ACTIVITY;
	/**
	 * Maps an ordinal back to a constant, so reordering constants changes results. An out-of-range
	 * index throws ArrayIndexOutOfBoundsException.
	 */
	public static ListinerCategory get(int index) {
		return ListinerCategory.values()[index];
	}
}
