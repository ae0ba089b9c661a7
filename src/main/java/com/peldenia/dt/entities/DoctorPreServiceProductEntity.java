/*
 * Holds a service product's settings (prices, limits, dates, times, flags and texts) as strings,
 * and implements Serializable so an instance can be serialized as a whole. Setters store raw
 * values. Only the price, sprice and eprice getters reshape the value, turning numeric strings
 * into whole numbers; every other getter returns the stored string unchanged.
 */
package com.peldenia.dt.entities;

import java.io.Serializable;

public class DoctorPreServiceProductEntity implements Serializable {

    private String rid;
    private String name;
    private String description;
    private String isopen;
    private String price;// 原价
    private String sprice;// 特价 门诊外专用
    private String eprice;// 扩展价格 门诊外专用
    /**
     * Kept and returned raw; unlike price, sprice and eprice, it gets no numeric formatting on
     * read.
     */
    private String priceinterval;//	价格阶梯
    private String limitnum;
    private String startdate;
    private String enddate;
    private String slimitnum;    //开放上午限制条数
    private String elimitnum;    //开放下午限制条数
    private String isloop;        //是否循环
    private String starttime;    //服务开启时间
    private String endtime;    //服务结束时间
    private String interval;    //服务开启间隔时间
    private String issetupdtime;    //是否是精准结束时间
    private String entrustprice;// 院外现价
    private String openentrust;// 院外开放
    private String doctortitle;//专家号服务是否上门，0：不上门，1：上门，可用于专家号套餐
    private String code;
    private String sid;
    private String servicedesc;//服务说明
    private String serviceinstruction;//提问说明
    private String onlinetime;

    public String getOnlinetime() {
        return onlinetime;
    }

    public void setOnlinetime(String onlinetime) {
        this.onlinetime = onlinetime;
    }

    public String getServiceinstruction() {
        return serviceinstruction;
    }

    public void setServiceinstruction(String serviceinstruction) {
        this.serviceinstruction = serviceinstruction;
    }

    public String getServicedesc() {
        return servicedesc;
    }

    public void setServicedesc(String servicedesc) {
        this.servicedesc = servicedesc;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsopen(String isopen) {
        this.isopen = isopen;
    }

    /**
     * Stores the raw string, decimals included; the truncation happens only in getPrice, so
     * "12.80" stays in the field while getPrice returns "12".
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public void setSprice(String sprice) {
        this.sprice = sprice;
    }

    public void setEprice(String eprice) {
        this.eprice = eprice;
    }

    /**
     * limitnum is never parsed here, so a non-numeric value passes through unchanged.
     */
    public void setLimitnum(String limitnum) {
        this.limitnum = limitnum;
    }

    public String getRid() {
        return rid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIsopen() {
        return isopen;
    }

    /**
     * Parses price as a double and truncates toward zero: "12.80" gives "12" and "-3.5" gives
     * "-3". intValue caps large values, so "3000000000" gives "2147483647". When parsing fails, as
     * with "abc" or "", the exception is printed and the raw string is returned. A null price
     * makes Double.valueOf throw NullPointerException, which is caught the same way, so null is
     * returned.
     */
    public String getPrice() {
        String vals =price;
        try{
            Double dPrice =Double.valueOf(price);
            vals =String.valueOf(dPrice.intValue());
        }catch (Exception e){e.printStackTrace();}
        return vals;
    }

    /**
     * Applies the same parse-and-truncate rule to sprice: "99.9" gives "99", and unparsable or
     * null values come back as stored.
     */
    public String getSprice() {
        String vals =sprice;
        try{
            Double dPrice =Double.valueOf(sprice);
            vals =String.valueOf(dPrice.intValue());
        }catch (Exception e){e.printStackTrace();}
        return vals;
    }

    /**
     * Applies the same rule to eprice, for example "0.5" gives "0"; on failure the raw eprice is
     * returned.
     */
    public String getEprice() {
        String vals =eprice;
        try{
            Double dPrice =Double.valueOf(eprice);
            vals =String.valueOf(dPrice.intValue());
        }catch (Exception e){e.printStackTrace();}
        return vals;
    }

    public String getPriceinterval() {
        return priceinterval;
    }

    public void setPriceinterval(String priceinterval) {
        this.priceinterval = priceinterval;
    }

    public String getLimitnum() {
        return limitnum;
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

    public String getSlimitnum() {
        return slimitnum;
    }

    public void setSlimitnum(String slimitnum) {
        this.slimitnum = slimitnum;
    }

    public String getElimitnum() {
        return elimitnum;
    }

    public void setElimitnum(String elimitnum) {
        this.elimitnum = elimitnum;
    }

    public String getIsloop() {
        return isloop;
    }

    public void setIsloop(String isloop) {
        this.isloop = isloop;
    }

    public String getIssetupdtime() {
        return issetupdtime;
    }

    public void setIssetupdtime(String issetupdtime) {
        this.issetupdtime = issetupdtime;
    }

    /**
     * Returns entrustprice raw, so "12.80" stays "12.80", unlike the three formatted price
     * getters.
     */
    public String getEntrustprice() {
        return entrustprice;
    }

    public void setEntrustprice(String entrustprice) {
        this.entrustprice = entrustprice;
    }

    public String getOpenentrust() {
        return openentrust;
    }

    public void setOpenentrust(String openentrust) {
        this.openentrust = openentrust;
    }

    public String getDoctortitle() {
        return doctortitle;
    }

    public void setDoctortitle(String doctortitle) {
        this.doctortitle = doctortitle;
    }
}
