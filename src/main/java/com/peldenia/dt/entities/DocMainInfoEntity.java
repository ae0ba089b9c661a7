/*
 * Holds a doctor's profile in 33 fields, all strings except specialtyid, with a plain getter and
 * setter for each. Nothing is parsed, checked or defaulted, so every field stays null until its
 * setter runs. The fields are protected, so subclasses and classes in this package can read or
 * write them directly, bypassing the accessors.
 */
package com.peldenia.dt.entities;

import java.util.List;

public class DocMainInfoEntity {
    protected String auditstatus;
    protected String departid;
    /**
     * departname and deptname are separate fields with their own accessors; setting one leaves the
     * other unchanged.
     */
    protected String departname;
    protected String deptname;
    protected String depttypeid;
    protected String diseasestatus;
    protected String doctorId;
    protected String doctornumber;
    protected String freeclinicstatus;
    protected String goodat;
    protected String hasteam;
    protected String headphoto;
    protected String hospid;
    protected String hospname;
    protected String idcard;
    protected String incomestatus;
    protected String isregister;
    protected String message;
    protected String name;
    protected String patientnum;
    protected String privacystatus;
    protected String servicecount;
    protected String servicestatus;
    protected String sex;
    /**
     * Declared as List<?> with no element type, so values read from it are only Objects, and the
     * setter accepts a list of any element type.
     */
    protected List<?> specialtyid;
    protected String status;
    /**
     * Accessor names follow each field's own spelling, as in getTachingtitlename and
     * getTeachingtitleid, so a rename must change the field and both accessors together.
     */
    protected String tachingtitlename;
    protected String teachingtitleid;
    protected String titleid;
    protected String titlename;
    protected String uid;
    protected String userid;

    public void setPrivacystatus(String privacystatus) {
        this.privacystatus = privacystatus;
    }

    public void setPatientnum(String patientnum) {
        this.patientnum = patientnum;
    }

    public void setHospname(String hospname) {
        this.hospname = hospname;
    }

    public void setServicestatus(String servicestatus) {
        this.servicestatus = servicestatus;
    }

    public void setDepttypeid(String depttypeid) {
        this.depttypeid = depttypeid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * doctornum is a separate field from doctornumber, with its own getter and setter at the end
     * of the class; writing one never updates the other.
     */
    protected String doctornum;
    public void setDoctornumber(String doctornumber) {
        this.doctornumber = doctornumber;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setServicecount(String servicecount) {
        this.servicecount = servicecount;
    }

    public void setDiseasestatus(String diseasestatus) {
        this.diseasestatus = diseasestatus;
    }

    public void setTitlename(String titlename) {
        this.titlename = titlename;
    }

    public void setAuditstatus(String auditstatus) {
        this.auditstatus = auditstatus;
    }

    public void setGoodat(String goodat) {
        this.goodat = goodat;
    }

    public void setTeachingtitleid(String teachingtitleid) {
        this.teachingtitleid = teachingtitleid;
    }

    public void setTitleid(String titleid) {
        this.titleid = titleid;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIncomestatus(String incomestatus) {
        this.incomestatus = incomestatus;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public void setDepartname(String departname) {
        this.departname = departname;
    }

    public void setHeadphoto(String headphoto) {
        this.headphoto = headphoto;
    }

    public void setHospid(String hospid) {
        this.hospid = hospid;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDepartid(String departid) {
        this.departid = departid;
    }

    public void setTachingtitlename(String tachingtitlename) {
        this.tachingtitlename = tachingtitlename;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getSpecialtyid.
     */
    public void setSpecialtyid(List<?> specialtyid) {
        this.specialtyid = specialtyid;
    }

    public String getPrivacystatus() {
        return privacystatus;
    }

    public String getPatientnum() {
        return patientnum;
    }

    public String getHospname() {
        return hospname;
    }

    public String getServicestatus() {
        return servicestatus;
    }

    public String getDepttypeid() {
        return depttypeid;
    }

    public String getUserid() {
        return userid;
    }

    /**
     * Reads doctornumber only; getDoctornum returns the other, independent field.
     */
    public String getDoctornumber() {
        return doctornumber;
    }

    public String getUid() {
        return uid;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getServicecount() {
        return servicecount;
    }

    public String getDiseasestatus() {
        return diseasestatus;
    }

    public String getTitlename() {
        return titlename;
    }

    public String getAuditstatus() {
        return auditstatus;
    }

    public String getGoodat() {
        return goodat;
    }

    public String getTeachingtitleid() {
        return teachingtitleid;
    }

    public String getTitleid() {
        return titleid;
    }

    public String getSex() {
        return sex;
    }

    public String getMessage() {
        return message;
    }

    public String getIncomestatus() {
        return incomestatus;
    }

    public String getDeptname() {
        return deptname;
    }

    public String getDepartname() {
        return departname;
    }

    public String getHeadphoto() {
        return headphoto;
    }

    public String getHospid() {
        return hospid;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getName() {
        return name;
    }

    public String getDepartid() {
        return departid;
    }

    public String getTachingtitlename() {
        return tachingtitlename;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the stored reference, possibly null; removing or clearing elements through it
     * changes this object's state.
     */
    public List<?> getSpecialtyid() {
        return specialtyid;
    }

    public String getFreeclinicstatus() {
        return freeclinicstatus;
    }

    public void setFreeclinicstatus(String freeclinicstatus) {
        this.freeclinicstatus = freeclinicstatus;
    }

    public String getHasteam() {
        return hasteam;
    }

    public void setHasteam(String hasteam) {
        this.hasteam = hasteam;
    }

    public String getIsregister() {
        return isregister;
    }

    public void setIsregister(String isregister) {
        this.isregister = isregister;
    }
    /**
     * Reads doctornum, which can differ from doctornumber because no code links the two.
     */
    public String getDoctornum(){
        return doctornum;
    }
    public void setDoctornum(String doctornum){
        this.doctornum = doctornum;
    }
}
