/*
 * Its name is compared with getRoleType to choose the role text.
 */
package com.norrivia.consulation.ui;

/**
 * 医生在会诊中的角色：主诊医生或受邀的会诊医生
 */
public enum Role {
    DOCTOR, DOCTOR_HOST
}
