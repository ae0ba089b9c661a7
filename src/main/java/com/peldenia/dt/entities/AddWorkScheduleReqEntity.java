/*
 * Wraps a list of WorkScheduleEntity items in one data field; the constructor and setter store the
 * given list reference, not a copy.
 */
package com.peldenia.dt.entities;

import java.util.List;

public class AddWorkScheduleReqEntity {

    private List<WorkScheduleEntity> data;

    public AddWorkScheduleReqEntity(List<WorkScheduleEntity> data){
        super();
        this.data =data;
    }

    public List<WorkScheduleEntity> getData() {
        return data;
    }

    public void setData(List<WorkScheduleEntity> data) {
        this.data = data;
    }
}
