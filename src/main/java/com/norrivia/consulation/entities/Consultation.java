/*
 * Pairs one consultation's complaint with its patient.
 */
package com.norrivia.consulation.entities;

/**
 * 一次会诊的患者与病情
 */
public class Consultation {
    private Complaint complaint;
    private Patient patient;

    public Complaint getComplaint() {
        return complaint;
    }

    public Patient getPatient() {
        return patient;
    }
}
