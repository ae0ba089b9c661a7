/*
 * Java-serializable reservation address holding a default flag, address text and row id; getRid
 * and setRid read and write the rowid field.
 */
package com.peldenia.dt.entities;

import java.io.Serializable;

public class ReservationAddress implements Serializable {

  /**
   * The fixed serialVersionUID lets streams written before field changes still be read, as long as
   * the changes stay compatible.
   */
  private static final long serialVersionUID = -7557072424231608467L;
  private int isdefault; // 是否默认1：默认，0:不是默认
  private String reserveaddr; // 出诊地点
  private String rowid; // 出诊地点id

  public String getRid() {
    return rowid;
  }

  public void setRid(String rid) {
    this.rowid = rid;
  }

  public String getReserveaddr() {
    return reserveaddr;
  }

  public void setReserveaddr(String reserveaddr) {
    this.reserveaddr = reserveaddr;
  }

  public int getIsDefault() {
    return isdefault;
  }

  public void setIsDefault(int isDefault) {
    this.isdefault = isDefault;
  }
}
