/*
 * Holds one tag label with its usage count and a selection flag, all kept as plain strings with
 * getters and setters.
 */
package com.peldenia.dt.entities.team;

public class TeamTagEntity {

    private String tag;
    /**
     * Stored as a String, so no numeric check happens here.
     */
    private String usednum;
    private String isChosen; // 是否被选中标识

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
