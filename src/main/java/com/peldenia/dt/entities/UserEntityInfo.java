/*
 * Holds a user profile as mostly string fields plus photo and specialty lists, with getters that
 * fill in missing values and several comparison methods built on those getters. The getters for
 * name, hospid, departid, headphoto, idcard, information, titleid, teachingtitleid, goodat,
 * qualcertno and praceertno turn null or empty into an empty string. The two photo-list getters
 * turn null into a new empty list. In both cases the replacement is stored back in the field.
 * Every comparison method reads through these getters, so no compared value is ever null.
 */
package com.peldenia.dt.entities;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserEntityInfo implements Cloneable, Serializable {
    private String birthday;
    private String tel;
    private String information;
    private String headphoto;
    /**
     * getHospitalphoto puts an empty ArrayList here on first read, so a caller that adds to the
     * returned list is adding to this field.
     */
    private List<String> hospitalphoto;
    private String token;
    private String name;
    private String hospid;
    private String hospname;
    private String departid;
    private String departname;
    private String titleid;
    private String titlename;
    private String teachingtitleid;
    private String teachingtitlename;
    private String sex;
    private String idcard;
    private String uid;
    private String status;
    private String message;
    private String logintime;
    private String doctornumber;
    private String userid;
    private String patientnum;
    private String pname;
    /**
     * specialtyids and specialtyid are separate fields of the same type with separate accessors.
     * Neither getter supplies a default, so both can return null, and neither field takes part in
     * any comparison method.
     */
    private List<Map<String, String>> specialtyids;
    private List<String> medicalphoto;
    private List<Map<String, String>> specialtyid;
    private String goodat;
    private String isneedaudit;
    private String qualcertno;
    private String praceertno;
    private String doctornum;

    public String getTeachingtitlename() {
        return teachingtitlename;
    }

    public void setTeachingtitlename(String teachingtitlename) {
        this.teachingtitlename = teachingtitlename;
    }

    public List<Map<String, String>> getSpecialtyids() {
        return specialtyids;
    }

    public void setSpecialtyids(List<Map<String, String>> specialtyids) {
        this.specialtyids = specialtyids;
    }


    /**
     * Reading has a side effect: a null or empty value is replaced by an empty string and written
     * back, so after one call the field is never null. TextUtils.isEmpty treats only null and zero
     * length as empty, so a single space is kept as it is. The other string getters with the same
     * check behave the same way.
     */
    public String getTeachingtitleid() {
        if (TextUtils.isEmpty(teachingtitleid)) {
            teachingtitleid = "";
        }
        return teachingtitleid;
    }

    public void setTeachingtitleid(String teachingtitleid) {
        this.teachingtitleid = teachingtitleid;
    }


    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getInformation() {
        if (TextUtils.isEmpty(information)) {
            information = "";
        }
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public String getHeadphoto() {
        if (TextUtils.isEmpty(headphoto)) {
            headphoto = "";
        }
        return headphoto;
    }

    public void setHeadphoto(String headphoto) {
        this.headphoto = headphoto;
    }

    public List<String> getHospitalphoto() {
        if (null == hospitalphoto) {
            hospitalphoto = new ArrayList<>();
        }
        return hospitalphoto;
    }


    public void setHospitalphoto(List<String> hospitalphoto) {
        this.hospitalphoto = hospitalphoto;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHospid() {
        if (TextUtils.isEmpty(hospid)) {
            hospid = "";
        }
        return hospid;
    }

    public void setHospid(String hospid) {
        this.hospid = hospid;
    }

    public String getHospname() {
        return hospname;
    }

    public void setHospname(String hospname) {
        this.hospname = hospname;
    }

    public String getDepartid() {
        if (TextUtils.isEmpty(departid)) {
            departid = "";
        }
        return departid;
    }

    public void setDepartid(String departid) {
        this.departid = departid;
    }

    public String getDepartname() {
        return departname;
    }

    public void setDepartname(String departname) {
        this.departname = departname;
    }

    public String getTitleid() {
        if (TextUtils.isEmpty(titleid)) {
            titleid = "";
        }
        return titleid;
    }

    public void setTitleid(String titleid) {
        this.titleid = titleid;
    }

    public String getTitlename() {
        return titlename;
    }

    public void setTitlename(String titlename) {
        this.titlename = titlename;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIdcard() {
        if (TextUtils.isEmpty(idcard)) {
            idcard = "";
        }
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLogintime() {
        return logintime;
    }

    public void setLogintime(String logintime) {
        this.logintime = logintime;
    }

    public String getDoctornumber() {
        return doctornumber;
    }

    public void setDoctornumber(String doctornumber) {
        this.doctornumber = doctornumber;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPatientnum() {
        return patientnum;
    }

    public void setPatientnum(String patientnum) {
        this.patientnum = patientnum;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public List<String> getMedicalphoto() {
        if (null == medicalphoto) {
            medicalphoto = new ArrayList<>();
        }
        return medicalphoto;
    }

    public void setMedicalphoto(List<String> medicalphoto) {
        this.medicalphoto = medicalphoto;
    }

    public List<Map<String, String>> getSpecialtyid() {
        return specialtyid;
    }

    public void setSpecialtyid(List<Map<String, String>> specialtyid) {
        this.specialtyid = specialtyid;
    }


    public String getGoodat() {
        if (TextUtils.isEmpty(goodat)) {
            goodat = "";
        }
        return goodat;
    }

    /**
     * Unlike the other setters, this one also normalizes: passing null or an empty string stores
     * an empty string. So goodat can be null only before it is first set or read.
     */
    public void setGoodat(String goodat) {
        if (TextUtils.isEmpty(goodat)) {
            this.goodat = "";
        } else {
            this.goodat = goodat;
        }
    }

    public String getIsneedaudit() {
        return isneedaudit;
    }

    public void setIsneedaudit(String isneedaudit) {
        this.isneedaudit = isneedaudit;
    }

    public String getQualcertno() {
        if (TextUtils.isEmpty(qualcertno)) {
            qualcertno = "";
        }
        return qualcertno;
    }

    public void setQualcertno(String qualcertno) {
        this.qualcertno = qualcertno;
    }

    public String getPraceertno() {
        if (TextUtils.isEmpty(praceertno)) {
            praceertno = "";
        }
        return praceertno;
    }

    public void setPraceertno(String praceertno) {
        this.praceertno = praceertno;
    }

    public String getDoctornum() {
        return doctornum;
    }

    public void setDoctornum(String doctornum) {
        this.doctornum = doctornum;
    }


    /**
     * super.clone copies each field reference, so a clone shares hospitalphoto, medicalphoto and
     * both specialty lists with the original; adding a photo to one shows in the other. Fields are
     * copied as they stand, so a null field stays null in the clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return (UserEntityInfo) super.clone();
    }

    /**
     * Compares ten fields: name, hospid, departid, headphoto, idcard, medicalphoto, titleid,
     * teachingtitleid, qualcertno and praceertno. information, goodat, hospitalphoto and the
     * remaining fields are ignored. A null field and an empty one count as equal, because both
     * read back as an empty string; for example, an object with name null matches one whose name
     * is the empty string. The medicalphoto lists must hold equal strings in the same order.
     * Anything that is not a UserEntityInfo, including null, gives false.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isSame = false;
        if (obj instanceof UserEntityInfo) {
            UserEntityInfo userEntityInfo = (UserEntityInfo) obj;
            // Each getter call here may write an empty string into a field of this object and of
            // the other one. Because && stops at the first mismatch, only the fields up to that
            // point are filled in.
            if (this.getName().equals(userEntityInfo.getName())
                    && this.getHospid().equals(userEntityInfo.getHospid())
                    && this.getDepartid().equals(userEntityInfo.getDepartid())
                    && this.getHeadphoto().equals(userEntityInfo.getHeadphoto())
                    && this.getIdcard().equals(userEntityInfo.getIdcard())
                    && this.getMedicalphoto().equals(userEntityInfo.getMedicalphoto())
                    && this.getTitleid().equals(userEntityInfo.getTitleid())
                    &&this.getTeachingtitleid().equals(userEntityInfo.getTeachingtitleid())
                    && this.getQualcertno().equals(userEntityInfo.getQualcertno())
                    && this.getPraceertno().equals(userEntityInfo.getPraceertno())) {
                isSame = true;
            }
        }
        return isSame;
    }

    /**
     * Makes the same checks as equals plus information and goodat, twelve fields in all. So two
     * objects that differ only in goodat pass equals but fail here.
     */
    public boolean equalsAll(Object obj) {
        boolean isSame = false;
        if (obj instanceof UserEntityInfo) {
            UserEntityInfo userEntityInfo = (UserEntityInfo) obj;
            if (this.getName().equals(userEntityInfo.getName())
                    && this.getHospid().equals(userEntityInfo.getHospid())
                    && this.getDepartid().equals(userEntityInfo.getDepartid())
                    && this.getHeadphoto().equals(userEntityInfo.getHeadphoto())
                    && this.getIdcard().equals(userEntityInfo.getIdcard())
                    && this.getMedicalphoto().equals(userEntityInfo.getMedicalphoto())
                    && this.getTitleid().equals(userEntityInfo.getTitleid())
                    &&this.getTeachingtitleid().equals(userEntityInfo.getTeachingtitleid())
                    && this.getInformation().equals(userEntityInfo.getInformation())
                    && this.getGoodat().equals(userEntityInfo.getGoodat())
                    && this.getQualcertno().equals(userEntityInfo.getQualcertno())
                    && this.getPraceertno().equals(userEntityInfo.getPraceertno())) {
                isSame = true;
            }
        }
        return isSame;
    }

    /**
     * Checks a different set of seven fields: idcard, medicalphoto, hospitalphoto, information,
     * goodat, qualcertno and praceertno. Name, hospital, department and titles are not compared
     * here, while hospitalphoto, which equals ignores, is.
     */
    public boolean equalsAllForAuthor(Object obj) {
        boolean isSame = false;
        if (obj instanceof UserEntityInfo) {
            UserEntityInfo userEntityInfo = (UserEntityInfo) obj;
            if (this.getIdcard().equals(userEntityInfo.getIdcard())
                    && this.getMedicalphoto().equals(userEntityInfo.getMedicalphoto())
                    && this.getHospitalphoto().equals(userEntityInfo.getHospitalphoto())
                    && this.getInformation().equals(userEntityInfo.getInformation())
                    && this.getGoodat().equals(userEntityInfo.getGoodat())
                    && this.getQualcertno().equals(userEntityInfo.getQualcertno())
                    && this.getPraceertno().equals(userEntityInfo.getPraceertno())) {
                isSame = true;
            }
        }
        return isSame;
    }


    /**
     * Checks the five fields of equalsAllForAuthor other than information and goodat. So a change
     * to only those two text fields still counts as the same.
     */
    public boolean equalForAuthor(Object obj) {
        boolean isSame = false;
        if (obj instanceof UserEntityInfo) {
            UserEntityInfo userEntityInfo = (UserEntityInfo) obj;
            if (this.getIdcard().equals(userEntityInfo.getIdcard())
                    && this.getMedicalphoto().equals(userEntityInfo.getMedicalphoto())
                    && this.getHospitalphoto().equals(userEntityInfo.getHospitalphoto())
                    && this.getQualcertno().equals(userEntityInfo.getQualcertno())
                    && this.getPraceertno().equals(userEntityInfo.getPraceertno())) {
                isSame = true;
            }
        }
        return isSame;
    }

    /**
     * A nested pair of medicaltype and medicalurl whose getters, like those of the outer class,
     * turn null or empty into an empty string and store it. Its equals matches on both values
     * through those getters, so null and empty compare equal. Its clone is a shallow copy that
     * stays protected.
     */
    public static class NewmedicallistBean implements Serializable, Cloneable {

        private String medicaltype;
        private String medicalurl;

        public String getMedicaltype() {
            if (TextUtils.isEmpty(medicaltype)) {
                medicaltype = "";
            }
            return medicaltype;
        }

        public void setMedicaltype(String medicaltype) {
            this.medicaltype = medicaltype;
        }

        public String getMedicalurl() {
            if (TextUtils.isEmpty(medicalurl)) {
                medicalurl = "";
            }
            return medicalurl;
        }

        public void setMedicalurl(String medicalurl) {
            this.medicalurl = medicalurl;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return (NewmedicallistBean) super.clone();
        }

        @Override
        public boolean equals(Object obj) {
            boolean isSame = false;
            if (obj instanceof NewmedicallistBean) {
                NewmedicallistBean newmedicallistBean = (NewmedicallistBean) obj;
                if (this.getMedicalurl().equals(newmedicallistBean.getMedicalurl())
                        && this.getMedicaltype().equals(newmedicallistBean.getMedicaltype())) {
                    isSame = true;
                }

            }
            return isSame;
        }
    }


}
