/*
 * Sorts CallItem values by getIndex in ascending order, lowest index first; equal indexes compare
 * as equal.
 */
package com.galrinor.game.presenter;

import com.galrinor.game.model.CallItem;

import java.util.Comparator;

public final class IndexComparator implements Comparator<CallItem> {
    @Override
    public int compare(CallItem caller1, CallItem caller2) {
        return Integer.valueOf(caller1.getIndex()).compareTo(caller2.getIndex());
    }
}
