/*
 * Main-page model that only stores its MainPresenter reference and defines no behaviour.
 */
package com.peldenia.dt.pages.main.impl;

import com.peldenia.dt.pages.main.i.IMainModel;

public class MainModel implements IMainModel {
   private MainPresenter presenter;
    public MainModel(MainPresenter presenter){
        this.presenter = presenter;
    }

}
