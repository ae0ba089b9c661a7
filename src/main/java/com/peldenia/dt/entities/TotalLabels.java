/*
 * Pairs two lists of ChooseableLecturesEntity, each reached only through its own getter and
 * setter. Neither list has a default, so either getter returns null until the list is set.
 */
package com.peldenia.dt.entities;

import java.util.List;

public class TotalLabels {

    private List<ChooseableLecturesEntity> subscribeList;
    private List<ChooseableLecturesEntity> chooseableList;

    public List<ChooseableLecturesEntity> getSubscribeList() {
        return subscribeList;
    }

    public void setSubscribeList(List<ChooseableLecturesEntity> subscribeList) {
        this.subscribeList = subscribeList;
    }

    public List<ChooseableLecturesEntity> getChooseableList() {
        return chooseableList;
    }

    public void setChooseableList(List<ChooseableLecturesEntity> chooseableList) {
        this.chooseableList = chooseableList;
    }
}
