/*
 * A request body that links one doctor, named by relaid, to several groups at once. groupids is a
 * single string holding many ids joined by commas, and nothing here splits it.
 */
package com.peldenia.dt.entities.req;

public class DoctorMultiGroupSetReqEntity {
    //        groupids     string       是       分组id，多个以逗号分隔
//    relaid   string    是       医生id
    private String groupids;
    private String relaid;

    public String getGroupids() {
        return groupids;
    }

    public void setGroupids(String groupids) {
        this.groupids = groupids;
    }

    public String getRelaid() {
        return relaid;
    }

    public void setRelaid(String relaid) {
        this.relaid = relaid;
    }
}
