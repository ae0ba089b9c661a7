/*
 * Holds one team consultation record and is Serializable. The record has order and service-detail
 * ids, a disease code, a description and free text, single-choice answers as a key/value map, and
 * photo paths. It also has the asker's ids, the patient's display fields, a time and a price.
 * Every field has a plain getter and setter. equals and hashCode cover the same sixteen fields, so
 * two records are equal only when every field matches, and equal records always hash alike, as
 * hash-based sets and maps require.
 */
package com.peldenia.dt.entities.team;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

public class TeamAdvisory implements Serializable {
    private String orderid;//订单ID：订单编号
    private String servicedetailid;//档案ID：服务明细ID
    private String catalogcode;//病种ID：病种
    private String servicedesc;//病症描述
    private String text;//文本
    /**
     * radio is typed only as Map, so serializing a record succeeds only when the assigned map's
     * class is itself Serializable, as HashMap is.
     */
    private Map<String, String> radio;//单选：key:v
    /**
     * The getter and setter hand over the array itself. Changing its elements after setPhoto also
     * changes this record's equals and hashCode results.
     */
    private String[] photo;//照片路径集合
    private String agentid;//用户ID：用户id
    private String patientid;//咨询者UID：咨询者UID
    private String patient;//就诊人：小王 先生
    private String patientname;//就诊人姓名：小王
    private String patientage;//就诊人年龄：30岁
    private String patientsex;//就诊人性别：男
    private  String patientphoto;//就诊人头像

    public String getOrderid() {
        return orderid;
    }
    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
    public String getServicedetailid() {
        return servicedetailid;
    }
    public void setServicedetailid(String servicedetailid) {
        this.servicedetailid = servicedetailid;
    }
    public String getCatalogcode() {
        return catalogcode;
    }
    public void setCatalogcode(String catalogcode) {
        this.catalogcode = catalogcode;
    }
    public String getServicedesc() {
        return servicedesc;
    }
    public void setServicedesc(String servicedesc) {
        this.servicedesc = servicedesc;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public Map<String, String> getRadio() {
        return radio;
    }
    public void setRadio(Map<String, String> radio) {
        this.radio = radio;
    }
    public String[] getPhoto() {
        return photo;
    }
    public void setPhoto(String[] photo) {
        this.photo = photo;
    }
    public String getAgentid() {
        return agentid;
    }
    public void setAgentid(String agentid) {
        this.agentid = agentid;
    }
    public String getPatientid() {
        return patientid;
    }
    public void setPatientid(String patientid) {
        this.patientid = patientid;
    }
    public String getPatient() {
        return patient;
    }
    public void setPatient(String patient) {
        this.patient = patient;
    }
    public String getPatientname() {
        return patientname;
    }
    public void setPatientname(String patientname) {
        this.patientname = patientname;
    }
    public String getPatientage() {
        return patientage;
    }
    public void setPatientage(String patientage) {
        this.patientage = patientage;
    }
    public String getPatientsex() {
        return patientsex;
    }
    public void setPatientsex(String patientsex) {
        this.patientsex = patientsex;
    }

    public String getPatientphoto() {
        return patientphoto;
    }

    public void setPatientphoto(String patientphoto) {
        this.patientphoto = patientphoto;
    }

    /**
     * This field is declared below the accessors but still counts in equals and hashCode. A new
     * field must be added to both methods by hand, or records that differ only in it will compare
     * equal.
     */
    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * 价格
     */
    private String price;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Uses getClass rather than instanceof, so an instance of a subclass never equals a
     * TeamAdvisory even when its fields match. Each field is compared null-safely: two nulls
     * match, and null never matches a value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TeamAdvisory that = (TeamAdvisory) o;

        if (orderid != null ? !orderid.equals(that.orderid) : that.orderid != null) return false;
        if (servicedetailid != null ? !servicedetailid.equals(that.servicedetailid) : that.servicedetailid != null)
            return false;
        if (catalogcode != null ? !catalogcode.equals(that.catalogcode) : that.catalogcode != null)
            return false;
        if (servicedesc != null ? !servicedesc.equals(that.servicedesc) : that.servicedesc != null)
            return false;
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        // Map equality compares entries regardless of iteration order, so two maps holding the
        // same key/value pairs match.
        if (radio != null ? !radio.equals(that.radio) : that.radio != null) return false;
        // Arrays.equals compares element by element, so two distinct arrays with the same paths in
        // the same order match, and two null arrays match. The same paths in a different order do
        // not.
        if (!Arrays.equals(photo, that.photo)) return false;
        if (agentid != null ? !agentid.equals(that.agentid) : that.agentid != null) return false;
        if (patientid != null ? !patientid.equals(that.patientid) : that.patientid != null)
            return false;
        if (patient != null ? !patient.equals(that.patient) : that.patient != null) return false;
        if (patientname != null ? !patientname.equals(that.patientname) : that.patientname != null)
            return false;
        if (patientage != null ? !patientage.equals(that.patientage) : that.patientage != null)
            return false;
        if (patientsex != null ? !patientsex.equals(that.patientsex) : that.patientsex != null)
            return false;
        if (patientphoto != null ? !patientphoto.equals(that.patientphoto) : that.patientphoto != null)
            return false;
        if (time != null ? !time.equals(that.time) : that.time != null) return false;
        // The last check is the same null-safe comparison written as a negation, so the method
        // returns true only when price matches too.
        return !(price != null ? !price.equals(that.price) : that.price != null);

    }

    /**
     * Folds the sixteen fields in the same order as equals, multiplying by 31 at each step and
     * counting null as 0. For example, with only orderid set to "a" (hash 97), the result is 97
     * multiplied by 31 fifteen times, wrapping on int overflow.
     */
    @Override
    public int hashCode() {
        int result = orderid != null ? orderid.hashCode() : 0;
        result = 31 * result + (servicedetailid != null ? servicedetailid.hashCode() : 0);
        result = 31 * result + (catalogcode != null ? catalogcode.hashCode() : 0);
        result = 31 * result + (servicedesc != null ? servicedesc.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (radio != null ? radio.hashCode() : 0);
        // Arrays.hashCode hashes the contents, which matches the content comparison in equals. The
        // array's identity hash would give equal records different hashes.
        result = 31 * result + (photo != null ? Arrays.hashCode(photo) : 0);
        result = 31 * result + (agentid != null ? agentid.hashCode() : 0);
        result = 31 * result + (patientid != null ? patientid.hashCode() : 0);
        result = 31 * result + (patient != null ? patient.hashCode() : 0);
        result = 31 * result + (patientname != null ? patientname.hashCode() : 0);
        result = 31 * result + (patientage != null ? patientage.hashCode() : 0);
        result = 31 * result + (patientsex != null ? patientsex.hashCode() : 0);
        result = 31 * result + (patientphoto != null ? patientphoto.hashCode() : 0);
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + (price != null ? price.hashCode() : 0);
        return result;
    }
}
