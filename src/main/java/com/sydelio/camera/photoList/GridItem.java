package com.sydelio.camera.photoList;

/**
 * One album file (given by its path) with the day it is grouped under and that day's header id.
 */
public class GridItem {
    private final String time;
    private int headerId;

    public GridItem(String path, String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public int getHeaderId() {
        return headerId;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }
}
