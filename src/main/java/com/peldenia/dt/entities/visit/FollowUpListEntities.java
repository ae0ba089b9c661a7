/*
 * Wraps the list of follow-up plan entries in the single field planlist, which stays null until
 * set.
 */
package com.peldenia.dt.entities.visit;

import java.util.List;

public class FollowUpListEntities {

    private List<FollowUpListEntity> planlist;

    public List<FollowUpListEntity> getPlanlist() {
        return planlist;
    }

    public void setPlanlist(List<FollowUpListEntity> planlist) {
        this.planlist = planlist;
    }

}
