package com.calnora.sidoarjo.Helper;

/**
 * A row of a truck's orders at the plant, with two more lines (satu, dua).
 */
public class IpltList extends IpltDataList {
    private String satu, dua;

    public String getSatu() {
        return satu;
    }

    public void setSatu(String satu) {
        this.satu = satu;
    }

    public String getDua() {
        return dua;
    }

    public void setDua(String dua) {
        this.dua = dua;
    }
}
