/*
 * Checks the three CallItem comparators by sorting five items built from CALLS and comparing the
 * resulting id orders with fixed lists.
 */
package com.galrinor.game.presenter;

import static org.junit.Assert.assertEquals;

import com.galrinor.game.model.CallItem;
import com.galrinor.game.model.DaysOfWeek;
import java.util.*;
import org.junit.*;

public class CallItemComparatorsTest {
    // id, category, duration; the index runs the opposite way (-1 - duration)
    static final int[][] CALLS = {{1, 96, Integer.MAX_VALUE}, {2, 5, 3}, {3, 31, Integer.MIN_VALUE}, {4, 127, -1}, {5, 0, 0}};

    /**
     * Builds one CallItem per CALLS row with identical other fields, so only category, duration
     * and index differ, sorts them with the given comparator and returns their ids in sorted
     * order.
     */
    static List<Integer> sortedIds(Comparator<CallItem> order) {
        List<CallItem> calls = new ArrayList<>();
        for (int[] c : CALLS) {
            CallItem call = new CallItem(Calendar.getInstance(), "", c[0], false, 0, 0, false, "", new DaysOfWeek(0));
            call.setCategory(new CallItem.Category(c[1]));
            call.setDuration(c[2]);
            // -1 - d equals ~d, so indices run exactly opposite to durations even at the extremes:
            // MAX_VALUE gives MIN_VALUE and MIN_VALUE gives MAX_VALUE.
            call.setIndex(-1 - c[2]);
            calls.add(call);
        }
        calls.sort(order);
        List<Integer> ids = new ArrayList<>();
        for (CallItem call : calls) ids.add(call.getId());
        return ids;
    }

    @Test
    public void categories127Then31Then96SortAfterAllOthersInStableOrder() {
        // Ids 2 and 5 have categories 5 and 0, which are none of 127, 31 or 96, so they stay in
        // their listed order ahead; List.sort is stable.
        assertEquals(Arrays.asList(2, 5, 4, 3, 1), sortedIds(new CategoryComparator()));
    }

    @Test
    public void durationAndIndexSortAscendingEvenAtTheIntExtremes() {
        // Durations MIN_VALUE, -1, 0, 3, MAX_VALUE give ids 3, 4, 5, 2, 1; MIN_VALUE against
        // MAX_VALUE has a difference outside int range, so the order must come from comparing, not
        // subtracting.
        assertEquals(Arrays.asList(3, 4, 5, 2, 1), sortedIds(new DurationComparator()));
        // Indices MIN_VALUE, -4, -1, 0, MAX_VALUE belong to ids 1, 2, 5, 4, 3.
        assertEquals(Arrays.asList(1, 2, 5, 4, 3), sortedIds(new IndexComparator()));
    }
}
