/*
 * A read-only record of one step in a follow-up plan. Every field is a String, including the
 * isfilled, hasstuff and isexception flags, so callers compare text rather than booleans. It
 * implements Serializable, so a whole step can be written with Java serialization, for example as
 * an Intent extra.
 */
package com.peldenia.dt.entities.visit;

import java.io.Serializable;

/**
 * 随访计划的一步
 */
public class StepItemEntity implements Serializable {
    private String stepid;
    private String step;
    private String title;
    private String date;
    private String desc;
    private String isfilled;
    private String hasstuff;
    private String isexception;

    public String getStepid() {
        return stepid;
    }

    public String getStep() {
        return step;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public String getIsfilled() {
        return isfilled;
    }

    public String getHasstuff() {
        return hasstuff;
    }

    public String getIsexception() {
        return isexception;
    }
}
