/*
 * Mutable holder of one doctor's listing data, stored as plain strings with no validation. It has
 * two separate identifiers, doctorid and doctoruserid, which are set and read on their own. Every
 * field stays null until its setter runs.
 */
package com.peldenia.dt.entities;

public class NewDoctorEntity {

  /**
   * rid has no relation to doctorid or doctoruserid in this class; each is read and written on its
   * own.
   */
  private String rid;

  //画像路径
  private String photo;
  //科室名
  private String deptname;
  //姓名
  private String name;
  // 医院名
  private String hospname;
  // 是否已认证
  private String isconfirm;
  // 医生ID
  private String doctorid;

  public String getDoctoruserid() {
    return doctoruserid;
  }

  public void setDoctoruserid(String doctoruserid) {
    this.doctoruserid = doctoruserid;
  }

  /**
   * The field is declared after its accessors; in Java, declaration order does not change what
   * they access.
   */
  private String doctoruserid;

  public String getDeptname() {
    return deptname;
  }

  public void setDeptname(String deptname) {
    this.deptname = deptname;
  }


  /**
   * Returns the raw string; callers decide which values count as confirmed.
   */
  public String getIsconfirm() {
    return isconfirm;
  }

  public void setIsconfirm(String isconfirm) {
    this.isconfirm = isconfirm;
  }

  public String getRid() {
    return rid;
  }

  public void setRid(String rid) {
    this.rid = rid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPhoto() {
    return photo;
  }

  public void setPhoto(String photo) {
    this.photo = photo;
  }

  public String getHospname() {
    return hospname;
  }

  public void setHospname(String hospname) {
    this.hospname = hospname;
  }

  public String getDoctorid() {
    return doctorid;
  }

  public void setDoctorid(String doctorid) {
    this.doctorid = doctorid;
  }
}
