/*
 * An invitation payload that adds the invited doctor, as a TeamMember, and a doctor name to the
 * inherited patient data.
 */
package com.norrivia.consultation.dt.entities;

import com.norrivia.consulation.entities.ConsultationPatient;

/**
 * 会诊邀请：邀请的医生与会诊的患者资料
 */
public class ConsultationQuery extends ConsultationPatient {
    private TeamMember doctor;
    private String doctorname;

    public TeamMember getDoctor() {
        return doctor;
    }

    public String getDoctorname() {
        return doctorname;
    }
}
