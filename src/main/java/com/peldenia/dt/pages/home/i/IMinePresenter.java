/*
 * Presenter contract for the Mine page: loads doctor info and certification, fetches and applies
 * share info, and ends loading.
 */
package com.peldenia.dt.pages.home.i;

import com.peldenia.dt.entities.DocMainInfoEntity;
import com.peldenia.dt.entities.ShareInfoEntity;

public interface IMinePresenter {
    void initIconAndParams();

    void loadData();

    DocMainInfoEntity getDocInfo();

    void setCertificationInfo(DocMainInfoEntity docInfo);

    void getShareInfo();

    void setShareInfo(ShareInfoEntity shareEntity);

    void hideLoading();
}
