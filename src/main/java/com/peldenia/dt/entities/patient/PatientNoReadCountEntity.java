/*
 * Holds unread-message counts for four categories and sums them into a total.
 */
package com.peldenia.dt.entities.patient;

/**
 * 患者未读信息
 */
public class PatientNoReadCountEntity {
    private int followup;//随访
    private int surgery;//流程分组
    private int consult;//单次会诊
    private int other;//其他消息

    /**
     * Adds the four counters with int arithmetic; for example 1 + 0 + 2 + 3 gives 6.
     */
    public int getCount() {
        return followup + surgery + consult + other;
    }

    public int getFollowup() {
        return followup;
    }

    public void setFollowup(int followup) {
        this.followup = followup;
    }

    public int getSurgery() {
        return surgery;
    }

    public void setSurgery(int surgery) {
        this.surgery = surgery;
    }

    public int getConsult() {
        return consult;
    }

    public void setConsult(int consult) {
        this.consult = consult;
    }

    public int getOther() {
        return other;
    }

    public void setOther(int other) {
        this.other = other;
    }

    /**
     * Puts each number in single quotes, as in followup='1'.
     */
    @Override
    public String toString() {
        return "PatientNoReadCountEntity{" +
                "followup='" + followup + '\'' +
                ", surgery='" + surgery + '\'' +
                ", consult='" + consult + '\'' +
                ", other='" + other + '\'' +
                '}';
    }
}
