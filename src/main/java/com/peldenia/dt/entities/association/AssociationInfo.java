/*
 * Holds one association record as mutable fields, almost all strings, read and written through
 * plain getters and setters. The static corvertToTeam copies a subset of these fields into a new
 * TeamItem. The rest, such as the URL fields, deptid, hospitalid, actualprice and the ismember
 * flag, stay behind.
 */
package com.peldenia.dt.entities.association;

import com.peldenia.dt.entities.team.TeamItem;

public class AssociationInfo {

  /**
   * Values for ismember. An ismember that was never set keeps Java's default of 0, which equals
   * NOT_IN_TEAM.
   */
  public static final int IN_TEAM = 1;//已加入
  public static final int NOT_IN_TEAM = 0;//未加入
  private String teamname;
  private String pname;
  private String deptid;
  private String rid;
  private String type;
  private String maxprice;
  private String iscreator;
  /**
   * The only field kept as an int, so it compares directly against IN_TEAM and NOT_IN_TEAM. Every
   * other field, the price fields included, is a String and must be parsed before any arithmetic.
   */
  private int ismember;
  private String minprice;
  private String hospitalid;
  private String price;
  private String background;
  private String actualprice;
  private String noticeurl;
  private String desc;
  private String summaryurl;
  private String circlechaturl;
  private String followupurl;



  public String getMaxprice() {
    return maxprice;
  }

  public void setMaxprice(String maxprice) {
    this.maxprice = maxprice;
  }

  public String getIscreator() {
    return iscreator;
  }

  public void setIscreator(String iscreator) {
    this.iscreator = iscreator;
  }

  public String getPname() {
    return pname;
  }

  public void setPname(String pname) {
    this.pname = pname;
  }

  public String getDeptid() {
    return deptid;
  }

  public void setDeptid(String deptid) {
    this.deptid = deptid;
  }

  public String getRid() {
    return rid;
  }

  public void setRid(String rid) {
    this.rid = rid;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public int getIsmember() {
    return ismember;
  }

  public void setIsmember(int ismember) {
    this.ismember = ismember;
  }

  public String getMinprice() {
    return minprice;
  }

  public void setMinprice(String minprice) {
    this.minprice = minprice;
  }

  public String getHospitalid() {
    return hospitalid;
  }

  public void setHospitalid(String hospitalid) {
    this.hospitalid = hospitalid;
  }

  public String getPrice() {
    return price;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  public String getBackground() {
    return background;
  }

  public void setBackground(String background) {
    this.background = background;
  }

  public String getActualprice() {
    return actualprice;
  }

  public void setActualprice(String actualprice) {
    this.actualprice = actualprice;
  }

  public String getNoticeurl() {
    return noticeurl;
  }

  public void setNoticeurl(String noticeurl) {
    this.noticeurl = noticeurl;
  }

  public String getTeamname() {
    return teamname;
  }

  public void setTeamname(String teamname) {
    this.teamname = teamname;
  }

  public String getDesc() {
    return desc;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public String getSummaryurl() {
    return summaryurl;
  }

  public void setSummaryurl(String summaryurl) {
    this.summaryurl = summaryurl;
  }

  public String getCirclechaturl() {
    return circlechaturl;
  }

  public void setCirclechaturl(String circlechaturl) {
    this.circlechaturl = circlechaturl;
  }

  public String getFollowupurl() {
    return followupurl;
  }

  public void setFollowupurl(String followupurl) {
    this.followupurl = followupurl;
  }

  /**
   * Builds a new TeamItem and copies ten values into it: rid, teamname, type, pname, price,
   * minprice, maxprice, iscreator, desc and background. deptid, ismember, hospitalid, actualprice
   * and the four URL fields are not carried over. A null argument throws NullPointerException at
   * the first getter call.
   */
  public static TeamItem corvertToTeam(AssociationInfo associationInfo) {
    TeamItem teamItem = new TeamItem();
    teamItem.setRid(associationInfo.getRid());
    teamItem.setTeamname(associationInfo.getTeamname());
    teamItem.setType(associationInfo.getType());
    teamItem.setPname(associationInfo.getPname());
    teamItem.setPrice(associationInfo.getPrice());
    teamItem.setMinprice(associationInfo.getMinprice());
    teamItem.setMaxprice(associationInfo.getMaxprice());
    teamItem.setIscreator(associationInfo.getIscreator());
    teamItem.setDesc(associationInfo.getDesc());
    teamItem.setBackground(associationInfo.getBackground());
    return teamItem;
  }
}
