/*
 * Enum giving each named request or status code a fixed int through getID; WRITE_ACTIVITY is 4530,
 * the rest run 2 to 8.
 */
package com.prilarix.calrevio.utility;

public enum AppActivityForResultsIDs {

	WRITE_ACTIVITY(4530),
    UPDATE_DATA(2),
    REFRESH_DATA(3),
    REFERSH_COMPLETE(4),
    LOADING_SHOW(5),
    LOADING_HIDE(6),
    LOADING_MORE_SHOW(7),
    LOADING_MORE_HIDE(8);
    
    private int index;
    
	private AppActivityForResultsIDs(int id) {
        index = id;
    }
	
	public int getID() {
		return index;
	}
}
