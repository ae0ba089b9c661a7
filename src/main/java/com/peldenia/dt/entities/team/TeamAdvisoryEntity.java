package com.peldenia.dt.entities.team;

/**
 * 团队咨询 (newdteamadvisorylist): a team consultation, with the local path of its voice message
 * once downloaded.
 */
public class TeamAdvisoryEntity extends TeamAdvisory {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
