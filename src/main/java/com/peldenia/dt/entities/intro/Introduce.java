package com.peldenia.dt.entities.intro;

import java.util.List;

/**
 * 推荐患者/医生可选的团队
 */
public class Introduce {
    private List<Teams> teams;

    public List<Teams> getTeams() {
        return teams;
    }
}
