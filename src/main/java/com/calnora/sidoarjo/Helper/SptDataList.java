package com.calnora.sidoarjo.Helper;

/**
 * A work-order row, with the background colour (warna) that tells its status.
 */
public class SptDataList extends IpltDataList {
    private String warna;

    public String getWarna() {
        return warna;
    }

    public void setWarna(String warna) {
        this.warna = warna;
    }
}
