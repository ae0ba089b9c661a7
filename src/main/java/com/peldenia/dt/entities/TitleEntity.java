/*
 * Builds a title-and-photos record from a UserEntityInfo plus two lists of strings; after that,
 * each value can still be replaced through its setter. The constructor is the only place that
 * guards against null. A null UserEntityInfo leaves the four title fields null, and a null list is
 * swapped for a new empty ArrayList. The setters store whatever they are given, including null.
 */
package com.peldenia.dt.entities;

import java.util.ArrayList;
import java.util.List;

public class TitleEntity {

    public TitleEntity(UserEntityInfo userEntityInfo, List<String> medicalPhotoUrls, List<String> medicalPhotoFileNames) {
        // The two ids come through UserEntityInfo getters that turn a null or empty value into an
        // empty string and write it back into that object. The two names are copied as they are
        // and may stay null.
        if (userEntityInfo != null) {
            this.teachingtitleid = userEntityInfo.getTeachingtitleid();
            this.teachingtitlename = userEntityInfo.getTeachingtitlename();
            this.titleid = userEntityInfo.getTitleid();
            this.titlename = userEntityInfo.getTitlename();
        }
        // The caller's own list object is stored, so later changes the caller makes to it show
        // through getMedicalphoto; the file-name list works the same way.
        if (medicalPhotoUrls != null) {
            this.medicalphoto = medicalPhotoUrls;
        } else {
            this.medicalphoto = new ArrayList<>();
        }
        if (medicalPhotoFileNames != null) {
            this.medicalPhotoFiles = medicalPhotoFileNames;
        } else {
            this.medicalPhotoFiles = new ArrayList<>();
        }
    }

    private String teachingtitleid;

    private String teachingtitlename;

    private String titleid;

    private String titlename;

    private List<String> medicalphoto;

    private List<String> medicalPhotoFiles;

    public String getTeachingtitleid() {
        return teachingtitleid;
    }

    public void setTeachingtitleid(String teachingtitleid) {
        this.teachingtitleid = teachingtitleid;
    }

    public String getTeachingtitlename() {
        return teachingtitlename;
    }

    public void setTeachingtitlename(String teachingtitlename) {
        this.teachingtitlename = teachingtitlename;
    }

    public String getTitleid() {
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

    public List<String> getMedicalphoto() {
        return medicalphoto;
    }

    public void setMedicalphoto(List<String> medicalphoto) {
        this.medicalphoto = medicalphoto;
    }

    public List<String> getMedicalPhotoFiles() {
        return medicalPhotoFiles;
    }

    public void setMedicalPhotoFiles(List<String> medicalPhotoFiles) {
        this.medicalPhotoFiles = medicalPhotoFiles;
    }
}
