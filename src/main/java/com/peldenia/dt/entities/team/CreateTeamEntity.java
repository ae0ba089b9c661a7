package com.peldenia.dt.entities.team;

/**
 * 团队类型
 */
public class CreateTeamEntity {
    private int type;
    private String name;
    private String desc;
    private String url;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }
}
