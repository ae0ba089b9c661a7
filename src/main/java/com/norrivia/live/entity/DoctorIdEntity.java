/*
 * Read-only holder of a doctor id; nothing in this class sets the field.
 */
package com.norrivia.live.entity;

/**
 * 直播中出现的医生
 */
public class DoctorIdEntity {
    private String doctorId;

    public String getDoctorId() {
        return doctorId;
    }
}
