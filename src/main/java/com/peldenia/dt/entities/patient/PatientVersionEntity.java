/*
 * Wraps a single long version number with a public field and accessors.
 */
package com.peldenia.dt.entities.patient;

/**
 * 患者绑定数据等信息的版本
 */
public class PatientVersionEntity {

    public long version;

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
