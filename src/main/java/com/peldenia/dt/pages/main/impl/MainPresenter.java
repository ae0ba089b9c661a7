package com.peldenia.dt.pages.main.impl;

import com.norrivia.base.app.RxBus;
import com.peldenia.dt.entities.home.SystemMsgCount;
import com.peldenia.dt.pages.main.i.IMainModel;
import com.peldenia.dt.pages.main.i.IMainPresenter;
import com.peldenia.dt.pages.main.i.IMainView;

import me.leolin.shortcutbadger.ShortcutBadger;

import rx.functions.Action1;

public class MainPresenter implements IMainPresenter {
    private IMainView view;
    private final IMainModel model;

    public MainPresenter(IMainView view) {
        this.view = view;
        this.model = new MainModel(this);
    }

    /**
     * 消息数
     */
    private int homeBadge = 0;
    private int doctorBadge = 0;
    private int systemBadge = 0;

    /**
     * 显示应用图标角标
     */
    @Override
    public void showShoutCutBadge() {
        // The icon shows the sum of all three counts, e.g. 2 + 3 + 1 gives 6.
        ShortcutBadger.applyCount(view.getContext(), homeBadge + doctorBadge + systemBadge);
    }

    /**
     * 移除应用图标角标
     */
    @Override
    public void hideShoutCutBadge() {
        ShortcutBadger.removeCount(view.getContext());
    }

    @Override
    public void updateHomeBadge(int count) {
        // Each update replaces the stored count rather than adding to it, then redraws the icon.
        homeBadge = count;
        showShoutCutBadge();
    }

    @Override
    public void updateDoctorBadge(int count) {
        doctorBadge = count;
        showShoutCutBadge();
    }

    @Override
    public void updateSystemBadge(int count) {
        systemBadge = count;
    }

    @Override
    public void registerRxBus() {
        // Listens to every event on the shared bus but reacts only to system message counts; the
        // view owns the subscription.
        view.addSubscription(
                RxBus.getDefault()
                        .toObservable()
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                if(o instanceof SystemMsgCount){
                                   updateSystemBadge(((SystemMsgCount)o).getCount());
                                }
                            }
                        })
        );
    }
}
