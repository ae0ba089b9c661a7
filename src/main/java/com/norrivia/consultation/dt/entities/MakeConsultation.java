/*
 * A request body for arranging a team consultation, built through setters: the service id, the
 * patient id, a SetTime and the member list.
 */
package com.norrivia.consultation.dt.entities;

import java.util.List;

/**
 * 组织团队会诊：服务、患者、时间与成员（ishost "1" 为主诊）
 */
public class MakeConsultation {
    private String servicedetailid;
    private String pid;
    private SetTime time;
    private List<Member> members;

    public void setServicedetailid(String servicedetailid) {
        this.servicedetailid = servicedetailid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setTime(SetTime time) {
        this.time = time;
    }

    public void setMembers(List<Member> members) {
        this.members = members;
    }

    /**
     * One member entry: a doctor id and an ishost flag, both strings, fixed at construction.
     */
    public static class Member {
        private String doctorid;
        private String ishost;

        public Member(String doctorid, String ishost) {
            this.doctorid = doctorid;
            this.ishost = ishost;
        }
    }
}
