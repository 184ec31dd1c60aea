/*
 * Sorts Messages newest first by comparing rhs's getAdded() to lhs's, which reverses their natural
 * order; any element that is not a Messages throws ClassCastException.
 */
package com.prilarix.calrevio.comparator;

import com.prilarix.calrevio.model.Messages;

import java.util.Comparator;

public class MessageComparator implements Comparator<Object> {
    @Override
    public int compare(Object lhs, Object rhs) {
        return ((Messages)rhs).getAdded().compareTo(((Messages)lhs).getAdded());
    }
}
