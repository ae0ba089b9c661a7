/*
 * Holds one relaid string, which stays null until setRelaid is called.
 */
package com.peldenia.dt.entities;

public class PatientAcceptEntity {
    private String relaid;
    public PatientAcceptEntity(){}

    public String getRelaid() {
        return relaid;
    }

    public void setRelaid(String relaid) {
        this.relaid = relaid;
    }
}
