/*
 * A request body for team members. relaids is a List of member ids, teamid names the team, and
 * type is a string code where 0 means doctor and 1 means patient, per the notes above. All three
 * use plain accessors with no checks.
 */
package com.peldenia.dt.entities.team;

import java.util.List;

public class SharedPatientEntity {
//    relaids:值，以逗号分隔   string  	是 	成员ID
//    type:值 	string 	是 	成员类型，值0：医生，值1：患者
//    teamid:值, string 	是 	团队ID

    private List<String> relaids;
    private String teamid;
    private String type;
    public List<String> getRelaids() {
        return relaids;
    }

    public void setRelaids(List<String> relaids) {
        this.relaids = relaids;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTeamid() {
        return teamid;
    }

    public void setTeamid(String teamid) {
        this.teamid = teamid;
    }
}
