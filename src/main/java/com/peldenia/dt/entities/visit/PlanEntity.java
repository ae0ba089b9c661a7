/*
 * Describes one plan with its service detail id, name, department type, tag, an isover flag and
 * the list of StepItemEntity steps; every field except steps is a string, and all are passed
 * through their accessors unchanged.
 */
package com.peldenia.dt.entities.visit;

import java.util.List;

public class PlanEntity {

    private String servicedetailid;
    private String name;
    private String depttype;
    private String tag;
    private String isover;
    /**
     * Null until setSteps is called; the getter returns the same list reference that was set.
     */
    private List<StepItemEntity> steps;



    public String getServicedetailid() {
        return servicedetailid;
    }

    public void setServicedetailid(String servicedetailid) {
        this.servicedetailid = servicedetailid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDepttype() {
        return depttype;
    }

    public void setDepttype(String depttype) {
        this.depttype = depttype;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<StepItemEntity> getSteps() {
        return steps;
    }

    public void setSteps(List<StepItemEntity> steps) {
        this.steps = steps;
    }

    public String getIsover() {
        return isover;
    }

    public void setIsover(String isover) {
        this.isover = isover;
    }

}
