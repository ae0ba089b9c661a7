/*
 * Container for a currenttime string and eleven lists, all holding the same
 * PatientMessageItemEntity type. The lists differ only by the category their names give them. No
 * field has an initializer, so any list the caller never sets stays null and must be checked
 * before use. Each setter stores the given list reference as is and each getter returns that same
 * reference, so changes made through one holder show up in the other. No method copies, merges or
 * checks the lists.
 */
package com.peldenia.dt.entities;

import com.peldenia.dt.entities.visit.PatientMessageItemEntity;

import java.util.List;

public class PatientMessageEntity {

    /**
     * currenttime is kept as an unparsed string.
     */
    private String currenttime;
    private List<PatientMessageItemEntity> teamlist;
    private List<PatientMessageItemEntity> oncalllist;
    private List<PatientMessageItemEntity> reservationcalllist;
    private List<PatientMessageItemEntity> speciallist;
    private List<PatientMessageItemEntity> guidancelist;
    private List<PatientMessageItemEntity> phonelist;
    private List<PatientMessageItemEntity> vediolist;
    private List<PatientMessageItemEntity> rlphonelist;
    private List<PatientMessageItemEntity> onlinecliniclist;
    /**
     * sogouList and consultationList use camel case, unlike the other nine all-lowercase list
     * names.
     */
    private List<PatientMessageItemEntity> sogouList; // 搜狗卡片
    private List<PatientMessageItemEntity> consultationList; // 会诊卡片
    public List<PatientMessageItemEntity> getOncalllist() {
        return oncalllist;
    }

    public void setOncalllist(List<PatientMessageItemEntity> oncalllist) {
        this.oncalllist = oncalllist;
    }

    public List<PatientMessageItemEntity> getReservationcalllist() {
        return reservationcalllist;
    }

    public void setReservationcalllist(List<PatientMessageItemEntity> reservationcalllist) {
        this.reservationcalllist = reservationcalllist;
    }

    public List<PatientMessageItemEntity> getTeamlist() {
        return teamlist;
    }

    public void setTeamlist(List<PatientMessageItemEntity> teamlist) {
        this.teamlist = teamlist;
    }

    public String getCurrenttime() {
        return currenttime;
    }

    public void setCurrenttime(String currenttime) {
        this.currenttime = currenttime;
    }

    public List<PatientMessageItemEntity> getSpeciallist() {
        return speciallist;
    }

    public void setSpeciallist(List<PatientMessageItemEntity> speciallist) {
        this.speciallist = speciallist;
    }

    public List<PatientMessageItemEntity> getGuidancelist() {
        return guidancelist;
    }

    public void setGuidancelist(List<PatientMessageItemEntity> guidancelist) {
        this.guidancelist = guidancelist;
    }

    public List<PatientMessageItemEntity> getPhonelist() {
        return phonelist;
    }

    public void setPhonelist(List<PatientMessageItemEntity> phonelist) {
        this.phonelist = phonelist;
    }

    public List<PatientMessageItemEntity> getVediolist() {
        return vediolist;
    }

    public void setVediolist(List<PatientMessageItemEntity> vediolist) {
        this.vediolist = vediolist;
    }

    public List<PatientMessageItemEntity> getRlphonelist() {
        return rlphonelist;
    }

    public void setRlphonelist(List<PatientMessageItemEntity> rlphonelist) {
        this.rlphonelist = rlphonelist;
    }

    public List<PatientMessageItemEntity> getOnlinecliniclist() {
        return onlinecliniclist;
    }

    public void setOnlinecliniclist(List<PatientMessageItemEntity> onlinecliniclist) {
        this.onlinecliniclist = onlinecliniclist;
    }

    public List<PatientMessageItemEntity> getSogouList() {
        return sogouList;
    }

    public void setSogouList(List<PatientMessageItemEntity> sogouList) {
        this.sogouList = sogouList;
    }

    public List<PatientMessageItemEntity> getConsultationList() {
        return consultationList;
    }

    public void setConsultationList(List<PatientMessageItemEntity> consultationList) {
        this.consultationList = consultationList;
    }
}
