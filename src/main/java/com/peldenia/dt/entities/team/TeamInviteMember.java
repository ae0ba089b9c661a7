package com.peldenia.dt.entities.team;

import java.util.List;

/**
 * 邀请成员 / 分享患者的请求: the team and the chosen contacts' relation ids.
 */
public class TeamInviteMember {
    private String teamid;
    private List<String> relaids;

    public void setTeamid(String teamid) {
        this.teamid = teamid;
    }

    public void setRelaids(List<String> relaids) {
        this.relaids = relaids;
    }
}
