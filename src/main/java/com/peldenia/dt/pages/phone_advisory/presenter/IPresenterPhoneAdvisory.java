package com.peldenia.dt.pages.phone_advisory.presenter;

import com.peldenia.dt.entities.visit.PatientMessageItemEntity;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * 电话咨询列表 presenter: the view asks it to load, the model reports back through it.
 */
public interface IPresenterPhoneAdvisory {

    Subscription loadData();

    void retry();

    /** Refreshes the rows' unread counts and last messages from IM. */
    void checkUnreadMessageNumber(List<PatientMessageItemEntity> list);

    void loadComplete();

    void loadError();

    void showHelpView();

    void hideHelpView();

    void setData(ArrayList<PatientMessageItemEntity> list);
}
