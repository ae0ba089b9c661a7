package com.norrivia.consulation.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * 会诊的患者资料：患者、病情和诊断史
 */
public class ConsultationPatient extends Consultation {
    private List<PatientHistory> medicalrecords;

    public List<PatientHistory> getMedicalrecords() {
        return medicalrecords == null ? new ArrayList<PatientHistory>() : medicalrecords;
    }
}
