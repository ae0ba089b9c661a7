/*
 * Describes the phone advisory list screen as the presenter sees it: setup steps, loading, error
 * and help states, row updates and row clicks.
 */
package com.peldenia.dt.pages.phone_advisory.view;

import com.peldenia.dt.entities.visit.PatientMessageItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话咨询列表 view
 */
public interface IViewPhoneAdvisory {

    void initParams();

    void initBar();

    void initView();

    void showLoadingView();

    void hideLoadingView();

    void showErrorView();

    void showHelpView();

    void hideHelpView();

    void notifyAdapter();

    void setData(ArrayList<PatientMessageItemEntity> lists);

    void loadComplete();

    /** A row was clicked. */
    void setListItemClickListener(PatientMessageItemEntity phoneAdvisoryListEntity);

    /**
     * The presenter calls isEmpty() on the result, so this must not return null.
     */
    List<PatientMessageItemEntity> getData();
}
