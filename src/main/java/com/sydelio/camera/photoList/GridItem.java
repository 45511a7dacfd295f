package com.sydelio.camera.photoList;

/**
 * One album file with the day it is grouped under and that day's header id.
 */
public class GridItem {
    private final String path;
    private final String time;
    private int headerId;

    public GridItem(String path, String time) {
        this.path = path;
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
