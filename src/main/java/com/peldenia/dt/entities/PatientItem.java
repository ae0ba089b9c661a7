/*
 * Mutable list row pairing any object with its pinyin, first letter and item type; every field has
 * a getter and a setter.
 */
package com.peldenia.dt.entities;

/**
 * 通讯录列表项：数据、拼音和类型
 */
public class PatientItem {
    /**
     * Typed as Object, so readers must cast it; nothing here ties its runtime class to itemType.
     */
    private Object data;
    private String pinYin;
    /**
     * Stored separately from pinYin and not derived from it, so both must be set together.
     */
    private String firstPinYinChar;
    private int itemType;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getFirstPinYinChar() {
        return firstPinYinChar;
    }

    public void setFirstPinYinChar(String firstPinYinChar) {
        this.firstPinYinChar = firstPinYinChar;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
