package com.peldenia.dt.entities;

/**
 * 排行榜
 */
public class RankEntity {
    private String rid;
    private String name;
    private String photo;
    private String hospital;
    private String dept;
    private String ordercount;
    private int rankNum;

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

    public void setRankNum(int rankNum) {
        this.rankNum = rankNum;
    }
}
