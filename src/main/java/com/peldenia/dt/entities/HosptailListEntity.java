/*
 * One hospital with a list of CityItemEntity entries; id and name can be set, the list only read.
 */
package com.peldenia.dt.entities;

import java.util.List;

/**
 * 医院列表中的一家医院，officelist 为其科室（未取时为 null）
 */
public class HosptailListEntity {
    private String hospitalId;
    private String hospitalName;
    /**
     * Has no setter, so callers null-check it before iterating.
     */
    private List<CityItemEntity> officelist;

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public List<CityItemEntity> getOfficelist() {
        return officelist;
    }
}
