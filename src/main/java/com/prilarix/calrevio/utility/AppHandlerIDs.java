/*
 * Enum of handler message codes 1 to 14 in declaration order, with getId mapping an int back to
 * its constant.
 */
package com.prilarix.calrevio.utility;

public enum AppHandlerIDs {
	
    UPDATE_UI(1),
    UPDATE_DATA(2),
    REFRESH_DATA(3),
    REFERSH_COMPLETE(4),
    LOADING_SHOW(5),
    LOADING_HIDE(6),
    LOADING_MORE_SHOW(7),
    LOADING_MORE_HIDE(8),
    EMPTY_MESSAGE(9),
    FINISH_SCREEN(10),
    UI_ENABLE(11),
    UI_DISABLE(12),
    UPDATE_PARTIAL_UI(13),
    HANDLE_MSG_BUNDLE(14),
    ;
    
    
    private int index;
    
	private AppHandlerIDs(int id) {
        index = id;
    }
	
	public int getID() {
		return index;
	}
	
	public static AppHandlerIDs getId(int id)
	{
	    // Index lookup: 3 gives values()[2], REFRESH_DATA; 0, negatives or values above 14 give
	    // null.
	    return (id > 0 && id <= values().length)?values()[id - 1]: null;
	}

}
