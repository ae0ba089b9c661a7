/*
 * Mutable record of four string fields with value equality. Instances can serve as keys in
 * hash-based sets and maps only while their fields are left unchanged during storage.
 */
package com.peldenia.dt.entities.association;

public class UnionInfoEntity {
  private String rowid;
  private String pname;
  private String teamname;
  private String rid;

  public String getRowid() {
    return rowid;
  }

  public void setRowid(String rowid) {
    this.rowid = rowid;
  }

  public String getPname() {
    return pname;
  }

  public void setPname(String pname) {
    this.pname = pname;
  }

  public String getTeamname() {
    return teamname;
  }

  public void setTeamname(String teamname) {
    this.teamname = teamname;
  }

  public String getRid() {
    return rid;
  }

  public void setRid(String rid) {
    this.rid = rid;
  }

  /**
   * Returns true only for an object of exactly the same class whose four fields match pairwise,
   * with two nulls counting as a match. An instance of a subclass is therefore never equal to a
   * plain instance.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    UnionInfoEntity that = (UnionInfoEntity) o;

    if (rowid != null ? !rowid.equals(that.rowid) : that.rowid != null) return false;
    if (pname != null ? !pname.equals(that.pname) : that.pname != null) return false;
    if (teamname != null ? !teamname.equals(that.teamname) : that.teamname != null) return false;
    return rid != null ? rid.equals(that.rid) : that.rid == null;

  }

  /**
   * Folds the four field hashes in the same order that equals compares them, multiplying by 31 at
   * each step and using 0 for null. Equal objects therefore always hash alike, and an instance
   * with all fields null hashes to 0.
   */
  @Override
  public int hashCode() {
    int result = rowid != null ? rowid.hashCode() : 0;
    result = 31 * result + (pname != null ? pname.hashCode() : 0);
    result = 31 * result + (teamname != null ? teamname.hashCode() : 0);
    result = 31 * result + (rid != null ? rid.hashCode() : 0);
    return result;
  }
}
