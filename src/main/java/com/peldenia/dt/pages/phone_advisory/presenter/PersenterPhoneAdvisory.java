/*
 * Sits between the phone advisory list screen and its model. The view calls in to load or retry.
 * The model is built with this presenter and calls back through the other methods to show rows,
 * help, or loading and error states.
 */
package com.peldenia.dt.pages.phone_advisory.presenter;

import com.peldenia.dt.entities.visit.PatientMessageItemEntity;
import com.peldenia.dt.pages.phone_advisory.model.IModelPhoneAdvisory;
import com.peldenia.dt.pages.phone_advisory.model.ModelPhoneAdvisory;
import com.peldenia.dt.pages.phone_advisory.view.IViewPhoneAdvisory;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * 电话咨询列表 presenter
 */
public class PersenterPhoneAdvisory implements IPresenterPhoneAdvisory {

    private final IViewPhoneAdvisory view;
    private final IModelPhoneAdvisory model;

    public PersenterPhoneAdvisory(IViewPhoneAdvisory view) {
        this.view = view;
        this.model = new ModelPhoneAdvisory(this);
    }

    @Override
    public Subscription loadData() {
        // The full-screen loading view only covers an empty list; a refresh over rows already on
        // screen skips it.
        if (view.getData().isEmpty()) {
            view.showLoadingView();
        }
        return model.loadData();
    }

    @Override
    public void retry() {
        view.showLoadingView();
        model.loadData();
    }

    @Override
    public void checkUnreadMessageNumber(List<PatientMessageItemEntity> list) {
        if (list != null && !list.isEmpty()) {
            // The model gets a copy of the list and the view redraws right after; null or empty
            // lists are ignored.
            model.dealWithListData(new ArrayList<>(list));
            view.notifyAdapter();
        }
    }

    @Override
    public void loadComplete() {
        view.hideLoadingView();
        view.loadComplete();
    }

    @Override
    public void loadError() {
        view.showErrorView();
        // Both outcomes end with loadComplete, so the view's loading state is closed on error too.
        view.loadComplete();
    }

    @Override
    public void showHelpView() {
        view.showHelpView();
    }

    @Override
    public void hideHelpView() {
        view.hideHelpView();
    }

    @Override
    public void setData(ArrayList<PatientMessageItemEntity> list) {
        view.setData(list);
    }
}
