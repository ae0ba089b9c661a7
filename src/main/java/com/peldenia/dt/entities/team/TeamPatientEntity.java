package com.peldenia.dt.entities.team;

/**
 * 团队共享的患者
 */
public class TeamPatientEntity {
    private String rid;
    private String agentid;
    private String shareid;
    private String name;
    private String sex;
    private String age;
    private String photo;
    private String remark;
    private String pinYin;
    private String firstPinYinChar;
    private int itemType;

    public String getRid() {
        return rid;
    }

    public String getAgentid() {
        return agentid;
    }

    public String getShareid() {
        return shareid;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRemark() {
        return remark;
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
