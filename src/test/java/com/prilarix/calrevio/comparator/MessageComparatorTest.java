/*
 * Sorts three messages with MessageComparator and checks the resulting order of their added
 * values.
 */
package com.prilarix.calrevio.comparator;

import com.prilarix.calrevio.model.Messages;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The inbox's order: newest added first, for the 10-digit epoch seconds the server sends. */
public class MessageComparatorTest {

    @Test
    public void newestAddedComesFirst() {
        List<Messages> list = new ArrayList<>();
        // All three values have ten digits, so string order and numeric order agree. The expected
        // descending result is 1700000500, then 1700000000, then 1699999999.
        for (String added : new String[] {"1700000000", "1699999999", "1700000500"}) {
            Messages m = new Messages();
            m.setAdded(added);
            list.add(m);
        }
        Collections.sort(list, new MessageComparator());
        assertEquals("1700000500", list.get(0).getAdded());
        assertEquals("1700000000", list.get(1).getAdded());
        assertEquals("1699999999", list.get(2).getAdded());
    }
}
