/*
 * Holds one team member's ids, name, hospital, department, manager flag, pname and title as public
 * strings, with no methods.
 */
package com.peldenia.dt.entities.team;

public class TeamMember {

    /**
     * deptname : 门诊部
     * ismanager : 1
     * title : null
     */

    public String duserid;
    public String name;
    public String hospname;
    public String deptname;
    public String ismanager;
    public String pname;
    public String rid;
    public String title;


}
