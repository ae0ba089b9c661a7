/*
 * The patient count for one referral source: the source id, the source name and the count. All
 * three are strings with getters and setters, so the count must be parsed before any sum.
 */
package com.peldenia.dt.entities.patient;

/**
 * 患者来源统计
 */
public class PatientChannelStatisticsEntity {
    private String referralId;
    private String referralName;
    private String count;

    public String getReferralId() {
        return referralId;
    }

    public void setReferralId(String referralId) {
        this.referralId = referralId;
    }

    public String getReferralName() {
        return referralName;
    }

    public void setReferralName(String referralName) {
        this.referralName = referralName;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
