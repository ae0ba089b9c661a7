/*
 * Main-page presenter contract covering shortcut badge visibility, the tab badge counts, and RxBus
 * registration.
 */
package com.peldenia.dt.pages.main.i;

public interface IMainPresenter {
    void showShoutCutBadge();
    void hideShoutCutBadge();
    void updateHomeBadge(int count);
    void updateDoctorBadge(int count);
    void updateSystemBadge(int count);
    void registerRxBus();
}
