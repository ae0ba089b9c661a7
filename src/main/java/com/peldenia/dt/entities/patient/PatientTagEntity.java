/*
 * Holds a tag's text, its usage count and a chosen flag, all kept as strings and never converted
 * here.
 */
package com.peldenia.dt.entities.patient;

/**
 * @desc 患者标签
 */
public class PatientTagEntity {
    private String tag;
    private String usednum;
    private String isChosen;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUsednum() {
        return usednum;
    }

    public void setUsednum(String usednum) {
        this.usednum = usednum;
    }

    public String getIsChosen() {
        return isChosen;
    }

    public void setIsChosen(String isChosen) {
        this.isChosen = isChosen;
    }
}
