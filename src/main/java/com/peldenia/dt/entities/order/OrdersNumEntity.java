/*
 * Holds a single team count as a String, with one getter and one setter.
 */
package com.peldenia.dt.entities.order;

public class OrdersNumEntity {
    private String teamCount;

    public void setTeamCount(String teamCount) {
        this.teamCount = teamCount;
    }

    public String getTeamCount() {
        return teamCount;
    }
}
