/*
 * A read-only pair of lists, teams and groups. Either list stays null unless it is filled.
 */
package com.peldenia.dt.entities.intro;

import java.util.List;

/**
 * 推荐患者/医生可选的团队和分组
 */
public class Introduce {
    private List<Teams> teams;
    private List<Groups> groups;

    public List<Teams> getTeams() {
        return teams;
    }

    public List<Groups> getGroups() {
        return groups;
    }
}
