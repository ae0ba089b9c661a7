/*
 * Only members is private behind a getter; the other five fields are public and read or changed
 * directly.
 */
package com.peldenia.dt.entities.team;

import java.io.Serializable;
import java.util.List;

/**
 * 团队主页
 */
public class TeamHome implements Serializable {
    private List<TeamMember> members;

    public String name;
    public String desc;
    public String background;
    public String doctornum;
    public String servicecount;

    public List<TeamMember> getMembers() {
        return members;
    }
}
