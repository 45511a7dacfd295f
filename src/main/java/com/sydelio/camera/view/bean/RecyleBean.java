package com.sydelio.camera.view.bean;

/**
 * One slider menu row; size is a byte count, shown once it is set (not negative).
 */
public class RecyleBean {
    public int imgId;
    public boolean bSelect;
    public int stringID;
    public int imgRightId;
    public int imgRightSelId;
    public long size = -1;
}
