/*
 * A request body built only through setters: the service id and the invited doctors' ids as
 * integers.
 */
package com.norrivia.consultation.dt.entities;

import java.util.List;

/**
 * 邀请会诊医生的请求：服务与被邀请医生的编号
 */
public class EntrustInviteDoctor {
    private String servicedetailid;
    private List<Integer> members;

    public void setServicedetailid(String servicedetailid) {
        this.servicedetailid = servicedetailid;
    }

    public void setMembers(List<Integer> members) {
        this.members = members;
    }
}
