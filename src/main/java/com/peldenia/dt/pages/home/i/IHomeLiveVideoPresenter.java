/*
 * Presenter contract for the paged live and video list; set the category before loading pages.
 */
package com.peldenia.dt.pages.home.i;

public interface IHomeLiveVideoPresenter {
    public void setCategoryId(String categoryId);
    //加载首页
    public void loadFirstPage();
    //加载下一页
    public void loadNextPage();


    public void obtainLiveDetail(String liveid, String status);
}
