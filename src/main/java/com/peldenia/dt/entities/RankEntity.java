/*
 * One ranking row placed into the doctor-circle list. Identity, hospital, department, order count
 * and data month are read-only strings, while the rank position is an int set by the caller.
 */
package com.peldenia.dt.entities;

import com.peldenia.dt.entities.doctorcircle.BaseDoctorCircleEntity;

/**
 * 排行榜
 */
public class RankEntity extends BaseDoctorCircleEntity {
    private String rid;
    private String name;
    private String photo;
    private String hospital;
    private String dept;
    private String ordercount;
    /**
     * This is the only field with a setter, so the position is assigned after loading. It stays 0
     * until setRankNum is called.
     */
    private int rankNum;
    private String datamonth;

    /** 在医生圈列表中为排行项 */
    public RankEntity() {
        super(TYPE_LIST);
    }

    public String getRid() {
        return rid;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getHospital() {
        return hospital;
    }

    public String getDept() {
        return dept;
    }

    public String getOrdercount() {
        return ordercount;
    }

    public int getRankNum() {
        return rankNum;
    }

    public String getDatamonth() {
        return datamonth;
    }

    public void setRankNum(int rankNum) {
        this.rankNum = rankNum;
    }
}
