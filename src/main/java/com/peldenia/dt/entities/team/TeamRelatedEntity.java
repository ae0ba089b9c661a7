/*
 * Carries a string isrl together with a list of team entries, each holding a team id and name as
 * strings. Both the outer class and the nested TeamlistBean implement Serializable, so an instance
 * can be written with Java serialization as long as the list given to setTeamlist is itself a
 * serializable List.
 */
package com.peldenia.dt.entities.team;

import java.io.Serializable;
import java.util.List;

public class TeamRelatedEntity implements Serializable{
    private String isrl;
    private List<TeamlistBean> teamlist;

    public String getIsrl() {
        return isrl;
    }

    public void setIsrl(String isrl) {
        this.isrl = isrl;
    }

    public List<TeamlistBean> getTeamlist() {
        return teamlist;
    }

    public void setTeamlist(List<TeamlistBean> teamlist) {
        this.teamlist = teamlist;
    }

    @Override
    public String toString() {
        // Prints the list through its own toString, which in turn calls TeamlistBean.toString for
        // each entry.
        return "TeamRelatedEntity{" +
                "isrl='" + isrl + '\'' +
                ", teamlist=" + teamlist +
                '}';
    }

    public static class TeamlistBean implements Serializable {
        private String teamid;
        private String teamname;

        public String getTeamid() {
            return teamid;
        }

        public void setTeamid(String teamid) {
            this.teamid = teamid;
        }

        public String getTeamname() {
            return teamname;
        }

        public void setTeamname(String teamname) {
            this.teamname = teamname;
        }

        @Override
        public String toString() {
            return "TeamlistBean{" +
                    "teamid='" + teamid + '\'' +
                    ", teamname='" + teamname + '\'' +
                    '}';
        }
    }
}
