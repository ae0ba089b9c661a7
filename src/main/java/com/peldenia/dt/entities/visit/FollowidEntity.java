/*
 * Holds a follow id and a URL as strings; only followid has a setter here.
 */
package com.peldenia.dt.entities.visit;

public class FollowidEntity {

    private String followid;
    private String url;

    public String getFollowid() {
        return followid;
    }

    public void setFollowid(String followid) {
        this.followid = followid;
    }

    public String getUrl() {
        return url;
    }
}
