/*
 * Holds one team as two Strings, rid and teamname, each with a plain getter and setter and no
 * other behaviour.
 */
package com.peldenia.dt.entities.intro;

public class Teams {

        private String rid;

        public String getRid() {
                return rid;
        }

        public void setRid(String rid) {
                this.rid = rid;
        }

        private String teamname;


        public String getTeamname() {
                return teamname;
        }

        public void setTeamname(String teamname) {
                this.teamname = teamname;
        }
}
