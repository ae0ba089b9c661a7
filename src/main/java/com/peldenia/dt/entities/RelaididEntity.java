/*
 * Holds one relaid string, reachable both as a public field and through the getter and setter.
 */
package com.peldenia.dt.entities;

public class RelaididEntity {
    public String relaid;

    public String getRelaid() {
        return relaid;
    }

    public void setRelaid(String relaid) {
        this.relaid = relaid;
    }
}
