/*
 * The patient count for one disease group. The count can be read and set, while the group id and
 * name can only be set. The count is a string, not a number.
 */
package com.peldenia.dt.entities.patient;

/**
 * 按疾病分组的患者数
 */
public class DiseaseCountEntity {
    private String count;
    private String gId;
    private String gName;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setgId(String gId) {
        this.gId = gId;
    }

    public void setgName(String gName) {
        this.gName = gName;
    }
}
