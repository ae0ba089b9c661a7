/*
 * Holds one string flag, issmsnotice, through a plain getter and setter, with no parsing.
 */
package com.peldenia.dt.entities.team;

public class NoticeState {
    private String issmsnotice;

    public String getIssmsnotice() {
        return issmsnotice;
    }

    public void setIssmsnotice(String issmsnotice) {
        this.issmsnotice = issmsnotice;
    }
}
