/*
 * Holds version-check data as five strings and one int, each behind a plain getter and setter with
 * no checks.
 */
package com.peldenia.dt.entities;

public class VersionUpdateResponseEntity {

    private String changelog;
    private String guiddate;
    /**
     * forced is a String rather than a boolean and has no default, so it reads null until set.
     */
    private String forced;
    private String versionurl;
    private String version;
    /**
     * innerversion is the only numeric field and defaults to 0 when never set. version stays a
     * String, so numeric comparisons can use innerversion without parsing.
     */
    private int innerversion;

    public String getGuiddate() {
        return guiddate;
    }

    public void setGuiddate(String guiddate) {
        this.guiddate = guiddate;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getInnerversion() {
        return innerversion;
    }

    public void setInnerversion(int innerversion) {
        this.innerversion = innerversion;
    }

    public String getForced() {
        return forced;
    }

    public void setForced(String forced) {
        this.forced = forced;
    }

    public String getVersionurl() {
        return versionurl;
    }

    public void setVersionurl(String versionurl) {
        this.versionurl = versionurl;
    }

    public String getChangelog() {
        return changelog;
    }

    public void setChangelog(String changelog) {
        this.changelog = changelog;
    }
}
