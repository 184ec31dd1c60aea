package com.prilarix.calrevio.superlistview;

/**
 * Told by SuperListview when the user has scrolled close enough to the end of the list that the
 * next page should be loaded.
 */
public interface OnMoreListener {

    /**
     * @param numberOfItems    number of items in the list
     * @param numberBeforeMore how close to the end, in items, the list asks for more
     * @param currentItemPos   position of the last visible item
     */
    void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos);
}
