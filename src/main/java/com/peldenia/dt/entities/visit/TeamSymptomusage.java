/*
 * A template row with its patient count, both kept as strings. isChoose is the only field this
 * class lets callers change, so a screen can flip the selection mark without touching the other
 * values.
 */
package com.peldenia.dt.entities.visit;

/**
 * 团队随访中一个病种模板及其患者数（isChoose 为界面选中标识）
 */
public class TeamSymptomusage {
    private String rid;
    private String name;
    private String count;
    private String isChoose;

    public String getRid() {
        return rid;
    }

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }

    public String getIsChoose() {
        return isChoose;
    }

    public void setIsChoose(String isChoose) {
        this.isChoose = isChoose;
    }
}
