/*
 * Groups two lists of DoctorTitleEntity, one for titles and one for teaching titles, each stored
 * and returned by reference without copying or null checks.
 */
package com.peldenia.dt.entities;

import java.io.Serializable;
import java.util.List;

public class DoctorTitleListEntity implements Serializable {

    /**
     * Both lists are null until their setters run.
     */
    private List<DoctorTitleEntity> titlelist;        //医生称号列表
    private List<DoctorTitleEntity> teachingtitlelist;        //教学职称列表

    public List<DoctorTitleEntity> getTitlelist() {
        return titlelist;
    }

    public void setTitlelist(List<DoctorTitleEntity> titlelist) {
        this.titlelist = titlelist;
    }

    public List<DoctorTitleEntity> getTeachingtitlelist() {
        return teachingtitlelist;
    }

    public void setTeachingtitlelist(List<DoctorTitleEntity> teachingtitlelist) {
        this.teachingtitlelist = teachingtitlelist;
    }

}
