/*
 * Groups the people in one consultation: a single patient and a list of doctors, each held in its
 * own nested static class. The getters return the stored patient and list themselves, so changes
 * made through them show in this object. Both nested classes are static and have no-argument
 * constructors, so reflection-based parsers can create them without an outer instance.
 */
package com.norrivia.consultation.dt.entities;

import java.util.List;

public class ConsultationMember {

    private PatientEntity patient;
    /**
     * Stays null until it is set, because no empty list is created by default, so callers should
     * check before iterating.
     */
    private List<DoctorsEntity> doctors;

    public PatientEntity getPatient() {
        return patient;
    }

    public void setPatient(PatientEntity patient) {
        this.patient = patient;
    }

    public List<DoctorsEntity> getDoctors() {
        return doctors;
    }

    public void setDoctors(List<DoctorsEntity> doctors) {
        this.doctors = doctors;
    }

    /**
     * Patient summary with a name, a photo and a numeric id. The id is an int and reads 0 if it
     * was never set.
     */
    public static class PatientEntity {

        private String patientname;
        private String patientphoto;
        private int patientid;

        public int getPatientid() {
            return patientid;
        }

        public void setPatientid(int patientid) {
            this.patientid = patientid;
        }

        public String getPatientname() {
            return patientname;
        }

        public void setPatientname(String patientname) {
            this.patientname = patientname;
        }

        public String getPatientphoto() {
            return patientphoto;
        }

        public void setPatientphoto(String patientphoto) {
            this.patientphoto = patientphoto;
        }
    }

    /**
     * One doctor taking part in the consultation, with hospital, photo, name, title, id and
     * sub-department.
     */
    public static class DoctorsEntity {

        private String hospname;
        private String headphoto;
        private String doctorname;
        /**
         * ishost is an int here, while InviteDoctorItem keeps its host flag as a String and
         * MemberItem as a boolean, so values must be converted when moving between these classes.
         */
        private int ishost;
        private String titlename;
        private int doctorid;
        private String subdeptname;

        public String getHospname() {
            return hospname;
        }

        public void setHospname(String hospname) {
            this.hospname = hospname;
        }

        public String getDoctorname() {
            return doctorname;
        }

        public void setDoctorname(String doctorname) {
            this.doctorname = doctorname;
        }

        public int getIshost() {
            return ishost;
        }

        public void setIshost(int ishost) {
            this.ishost = ishost;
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
    }
}
