/*
 * Describes one doctor in a team: name, title, id, sub-department, photo, hospital, team name and
 * the goodat text. Fields are read and written through plain getters and setters with no checks.
 * doctorid is an int, so it reads 0 when it is never set.
 */
package com.norrivia.consultation.dt.entities;

/**
 * 团队成员
 */
public class TeamMember {

    private String doctorname;
    private String titlename;
    /**
     * doctorid has the same int type as doctorid in InviteDoctorItem and
     * ConsultationMember.DoctorsEntity, while MemberItem keeps its id as a String.
     */
    private int doctorid;
    private String subdeptname;
    private String headphoto;
    private String hospname;
    private String teamname;
    private String goodat;

    public String getDoctorname() {
        return doctorname;
    }

    public void setDoctorname(String doctorname) {
        this.doctorname = doctorname;
    }

    public String getTitlename() {
        return titlename;
    }

    public void setTitlename(String titlename) {
        this.titlename = titlename;
    }

    public int getDoctorid() {
        return doctorid;
    }

    public void setDoctorid(int doctorid) {
        this.doctorid = doctorid;
    }

    public String getSubdeptname() {
        return subdeptname;
    }

    public void setSubdeptname(String subdeptname) {
        this.subdeptname = subdeptname;
    }

    public String getHeadphoto() {
        return headphoto;
    }

    public void setHeadphoto(String headphoto) {
        this.headphoto = headphoto;
    }

    public String getHospname() {
        return hospname;
    }

    public void setHospname(String hospname) {
        this.hospname = hospname;
    }

    public String getTeamname() {
        return teamname;
    }

    public void setTeamname(String teamname) {
        this.teamname = teamname;
    }

    public String getGoodat() {
        return goodat;
    }

    public void setGoodat(String goodat) {
        this.goodat = goodat;
    }
}
