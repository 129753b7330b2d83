/*
 * Sorts CallItem values by a fixed rank taken from their category id, with unlisted ids ranked 0
 * so they come first in ascending order.
 */
package com.galrinor.game.presenter;

import com.galrinor.game.model.CallItem;

import java.util.Comparator;

public final class CategoryComparator implements Comparator<CallItem> {

    private int getCategoryOrder(CallItem call) {
        switch (call.getCategory().getId()) {
            case 127:
                return 1;
            case 31:
                return 2;
            case 96:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public int compare(CallItem call1, CallItem call2) {
        // Items of equal rank compare as 0, so a stable sort such as Collections.sort keeps them
        // in their prior order.
        return Integer.valueOf(getCategoryOrder(call1)).compareTo(Integer.valueOf(getCategoryOrder(call2)));
    }
}
