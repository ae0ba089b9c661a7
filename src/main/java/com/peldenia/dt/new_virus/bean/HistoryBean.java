package com.peldenia.dt.new_virus.bean;

/**
 * One test of the v1/iot getCheckList list: its session, the person tested and the review state.
 */
public class HistoryBean {
    private String sessionId;
    private String name;
    private String deviceId;
    private long createTime;
    private String checkResult;
    private String reCheckResult;

    public String getSessionId() {
        return sessionId;
    }

    public String getName() {
        return name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCheckResult() {
        return checkResult;
    }

    public String getReCheckResult() {
        return reCheckResult;
    }
}
