package com.sydelio.camera.photoList;

import java.util.Comparator;

/**
 * Orders items by day, newest first; items of one day keep their order.
 */
public class YMDComparator implements Comparator<GridItem> {
    @Override
    public int compare(GridItem lhs, GridItem rhs) {
        return rhs.getTime().compareTo(lhs.getTime());
    }
}
