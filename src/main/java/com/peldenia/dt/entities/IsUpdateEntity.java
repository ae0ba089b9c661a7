/*
 * Holds update data as six plain strings with getters and setters, and does no parsing. forced is
 * a string, not a boolean, so callers compare its text themselves. The fields stay null until set.
 */
package com.peldenia.dt.entities;

public class IsUpdateEntity {

  private String innerversion;
  private String changelog;
  private String versionurl;
  private String forced;
  private String version;
  private String guiddate;

  public String getInnerversion() {
    return innerversion;
  }

  public void setInnerversion(String innerversion) {
    this.innerversion = innerversion;
  }

  public String getChangelog() {
    return changelog;
  }

  public void setChangelog(String changelog) {
    this.changelog = changelog;
  }

  public String getVersionurl() {
    return versionurl;
  }

  public void setVersionurl(String versionurl) {
    this.versionurl = versionurl;
  }

  public String getForced() {
    return forced;
  }

  public void setForced(String forced) {
    this.forced = forced;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getGuiddate() {
    return guiddate;
  }

  public void setGuiddate(String guiddate) {
    this.guiddate = guiddate;
  }


  /**
   * Builds a debug string with each value in single quotes; a null field prints as the text null,
   * because string concatenation turns null into that word.
   */
  @Override
  public String toString() {
    return "IsUpdateEntity{" +
            "changelog='" + changelog + '\'' +
            ", versionurl='" + versionurl + '\'' +
            ", forced='" + forced + '\'' +
            ", version='" + version + '\'' +
            ", guiddate='" + guiddate + '\'' +
            '}';
  }
}
