/*
 * Holds a follow-up arrangement record as strings plus a list of tags. Six fields are public and
 * can be read or written directly as well as through the accessors. flowupid, hasservice and url
 * are private and can be reached only through their getters and setters.
 */
package com.peldenia.dt.entities;

import java.util.List;

public class TeamVisitArrange {

    public String currentstep;
    public String isarrange;
    public String followupname;
    public String currentstepdate;
    public String tag;
    /**
     * Unlike the other public fields, tags has no getter or setter, so it is used only as a field.
     * It is separate from the single-string tag, and nothing here keeps the two in agreement.
     */
    public List<String> tags;//随访任务标签
    private String flowupid;
    private String hasservice;
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCurrentstep() {
        return currentstep;
    }

    public void setCurrentstep(String currentstep) {
        this.currentstep = currentstep;
    }

    public String getIsarrange() {
        return isarrange;
    }

    public void setIsarrange(String isarrange) {
        this.isarrange = isarrange;
    }

    public String getFollowupname() {
        return followupname;
    }

    public void setFollowupname(String followupname) {
        this.followupname = followupname;
    }

    public String getCurrentstepdate() {
        return currentstepdate;
    }

    public void setCurrentstepdate(String currentstepdate) {
        this.currentstepdate = currentstepdate;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getFlowupid() {
        return flowupid;
    }

    public void setFlowupid(String flowupid) {
        this.flowupid = flowupid;
    }

    public String getHasservice() {
        return hasservice;
    }

    public void setHasservice(String hasservice) {
        this.hasservice = hasservice;
    }
}
