/*
 * Menu item codes 1 to 13 in declaration order; getId maps 5 to values()[4], ADD_COMMENT, and
 * anything outside 1-13 to null.
 */
package com.prilarix.calrevio.utility;

public enum AppMenuItemsIds {
    DONE(1), FILTER(2),SAVE(3),DISMISS(4),ADD_COMMENT(5),EDIT(6),LIKE(7),REFRESH(8),SUBMENU(9),CLEAR(10),INVITE_FB(11),INVITE_EMAIL(12),INVITE_SMS(13);
    
       private int mId;
       
        private AppMenuItemsIds(int id) {
            mId = id;
        }
        
        public int getID() {
            return mId;
        }
        
        public static AppMenuItemsIds getId(int id)
        {
            return (id > 0 && id <= values().length)?values()[id - 1]: null;
        }
}
