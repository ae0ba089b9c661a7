/*
 * Holds five strings for one setting: sid, an open flag, a limit, and start and end dates.
 * Accessors are plain, with no parsing, defaults or checks, so each value is null until set.
 */
package com.peldenia.dt.entities;

public class FreeServiceClinicsetting {
    private String sid;
    private String isopen;
    private String limitnum;
    private String startdate;
    private String enddate;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getIsopen() {
        return isopen;
    }

    public void setIsopen(String isopen) {
        this.isopen = isopen;
    }

    public String getLimitnum() {
        return limitnum;
    }

    /**
     * limitnum stays a string; any numeric use needs parsing by the caller.
     */
    public void setLimitnum(String limitnum) {
        this.limitnum = limitnum;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }
}
