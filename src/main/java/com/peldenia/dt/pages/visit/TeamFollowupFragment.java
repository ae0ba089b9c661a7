/*
 * Shows one team's follow-up list page, reusing the list from DoArrangeFragment.
 */
package com.peldenia.dt.pages.visit;

/**
 * 团队随访的一页（进行中 / 已完成）：团队的随访计划，可按病种模板（symptomid）筛选。
 * Arguments: arg_type, arg_teamid, TeamFollowupActivity.FRAGMENT_SYMPOTOMID.
 */
public class TeamFollowupFragment extends DoArrangeFragment {

    /**
     * Changes the argument in place; if there are no arguments, the call does nothing.
     */
    public void setSymptomid(String symptomid) {
        if (getArguments() != null) {
            getArguments().putString(TeamFollowupActivity.FRAGMENT_SYMPOTOMID, symptomid);
        }
    }
}
