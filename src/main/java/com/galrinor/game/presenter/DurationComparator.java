/*
 * Sorts CallItem values by getDuration in ascending order, shortest first; equal durations compare
 * as equal.
 */
package com.galrinor.game.presenter;

import com.galrinor.game.model.CallItem;

import java.util.Comparator;

public final class DurationComparator implements Comparator<CallItem> {
    @Override
    public int compare(CallItem caller1, CallItem caller2) {
        return Integer.valueOf(caller1.getDuration()).compareTo(caller2.getDuration());
    }
}
