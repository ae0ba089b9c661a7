/*
 * Fills a home tab from a data provider that the host fragment hands over. onAttach stores the
 * provider and onDetach clears it, and loadData and reloadData do nothing while it is null.
 * loadData fetches one category by id and passes it to the view, and reloadData asks the provider
 * to refresh its categories.
 */
package com.peldenia.dt.pages.home.impl;

import com.peldenia.dt.entities.live.LiveVideoCategory;
import com.peldenia.dt.pages.home.BaseHomeTabFragment;
import com.peldenia.dt.pages.home.i.IHomeTabModel;
import com.peldenia.dt.pages.home.i.IHomeTabPresenter;
import com.peldenia.dt.pages.home.i.IHomeTabView;

public class ImplHomeTabPresenter implements IHomeTabPresenter {
    private IHomeTabView view;
    private IHomeTabModel model;
    private BaseHomeTabFragment.HomeTabFragmentDataProvider provider;

    public ImplHomeTabPresenter(IHomeTabView view) {
        this.view = view;
        this.model = new ImplHomeTabModel();
    }

    @Override
    public void onAttach(BaseHomeTabFragment.HomeTabFragmentDataProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onDetach() {
        this.provider = null;
    }

    @Override
    public void loadData(int categoryId) {
        if(provider == null) return;

        LiveVideoCategory category = provider.getCategories(categoryId);
        view.setContentUI(category);
    }

    @Override
    public void reloadData() {
        if(provider == null) return;

        provider.reloadCategories();
    }


}
