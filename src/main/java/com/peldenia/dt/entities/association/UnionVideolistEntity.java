/*
 * Plain mutable holder for one video entry. Every field is a String, each has a getter and setter,
 * and there is no logic beyond storing values.
 */
package com.peldenia.dt.entities.association;

public class UnionVideolistEntity {
  private String coverimgurl;
  private String type;
  private String showtype;
  private String videoid;
  private String videotime;
  /**
   * Stored as text, like videotime and price, so any numeric use such as sorting by it must parse
   * it first and cope with null or non-numeric values.
   */
  private String watchnum;
  private String videoname;
  private String price;
  private String videourl;
  /**
   * createtime and videostatus are also free-form strings. No format or set of allowed values is
   * enforced here, so any validation falls to the code that reads them.
   */
  private String createtime;
  private String videostatus;

  public String getVideostatus() {
    return videostatus;
  }

  public void setVideostatus(String videostatus) {
    this.videostatus = videostatus;
  }

  public String getCreatetime() {
    return createtime;
  }

  public void setCreatetime(String createtime) {
    this.createtime = createtime;
  }

  public String getVideourl() {
    return videourl;
  }

  public void setVideourl(String videourl) {
    this.videourl = videourl;
  }

  public String getPrice() {
    return price;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  public String getVideoname() {
    return videoname;
  }

  public void setVideoname(String videoname) {
    this.videoname = videoname;
  }

  public String getWatchnum() {
    return watchnum;
  }

  public void setWatchnum(String watchnum) {
    this.watchnum = watchnum;
  }

  public String getVideotime() {
    return videotime;
  }

  public void setVideotime(String videotime) {
    this.videotime = videotime;
  }

  public String getVideoid() {
    return videoid;
  }

  public void setVideoid(String videoid) {
    this.videoid = videoid;
  }

  public String getShowtype() {
    return showtype;
  }

  public void setShowtype(String showtype) {
    this.showtype = showtype;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getCoverimgurl() {
    return coverimgurl;
  }

  public void setCoverimgurl(String coverimgurl) {
    this.coverimgurl = coverimgurl;
  }
}
