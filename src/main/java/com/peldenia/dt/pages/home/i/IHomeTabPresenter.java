/*
 * Presenter contract for the home tabs: attach a data provider, load by tab position, then detach.
 */
package com.peldenia.dt.pages.home.i;

import com.peldenia.dt.pages.home.BaseHomeTabFragment;

public interface IHomeTabPresenter {
    public void loadData(int position);
    public void reloadData();
    public void onAttach(BaseHomeTabFragment.HomeTabFragmentDataProvider provider);
    public void onDetach();
}
