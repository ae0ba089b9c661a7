/*
 * Builds the mine page. initIconAndParams fills a fixed list of menu entries and hands each one to
 * the view. loadData sets the count, subscribes to doctor info updates and then pushes the cached
 * info. getShareInfo opens a loading dialog before requesting share data, and that request ends in
 * a share call on the view. ImplMineModel calls back into setCertificationInfo, setShareInfo and
 * hideLoading.
 */
package com.peldenia.dt.pages.home.impl;

import com.peldenia.dt.R;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.entities.DocMainInfoEntity;
import com.peldenia.dt.entities.ShareInfoEntity;
import com.peldenia.dt.entities.home.MinePageListEntity;
import com.peldenia.dt.pages.home.i.IMineModel;
import com.peldenia.dt.pages.home.i.IMinePresenter;
import com.peldenia.dt.pages.home.i.IMineView;

import java.util.ArrayList;
import java.util.List;

public class ImplMinePresenter implements IMinePresenter{
    private IMineModel model;
    private IMineView  view;
    /**
     * Holds the menu entries that initIconAndParams adds; the method appends to the list without
     * clearing it.
     */
    List<MinePageListEntity> list = new ArrayList<>();

    private DocMainInfoEntity entity;

    public ImplMinePresenter(IMineView view){
        this.view = view;
        this.model = new ImplMineModel(this);
    }

    @Override
    public void initIconAndParams(){
        // Ten entries in display order, each with a view id, icon, title, a boolean flag (true
        // only for share and system setting) and a route string. Wallet, service setting and share
        // also carry an item type. The clinic route includes the current doctor's user id, read
        // from the cache.
        list.add(new MinePageListEntity(R.id.item_my_clinic,R.drawable.ic_mine_clinic,"我的诊所",false,"norrivia://doctorClinic?ID="+CacheManager.getInstance().getDocMainInfo().getUserid()));
        list.add(new MinePageListEntity(R.id.item_my_wallet,R.drawable.ic_mine_wallet,"收入结算",false,"norrivia://settlement",MinePageListEntity.ItemType.wallet));
        list.add(new MinePageListEntity(R.id.item_my_orders,R.drawable.ic_mine_order,"我的订单",false,"norrivia://myOrder"));
        list.add(new MinePageListEntity(R.id.item_my_history,R.drawable.ic_mine_history,"历史咨询",false,"norrivia://consultHistory"));
        list.add(new MinePageListEntity(R.id.item_my_patients,R.drawable.ic_mine_patient,"我的患者",false,"norrivia://myPatients"));
        list.add(new MinePageListEntity(R.id.item_my_follow_up,R.drawable.ic_mine_follow_up,"诊后随访",false,"norrivia://followUp"));
        list.add(new MinePageListEntity(R.id.item_my_service_setting,R.drawable.ic_mine_service_setting,"服务设置",false,"norrivia://serviceSetting",MinePageListEntity.ItemType.service));
        list.add(new MinePageListEntity(R.id.item_my_consultation,R.drawable.ic_mine_consultation,"名医会诊",false,"norrivia://consultation"));
        list.add(new MinePageListEntity(R.id.item_my_share,R.drawable.ic_mine_share,"分享",true,"norrivia://main",MinePageListEntity.ItemType.share));
        list.add(new MinePageListEntity(R.id.item_my_sys_setting,R.drawable.ic_mine_sys_setting,"系统设置",true,"norrivia://systemSetting"));
        for(MinePageListEntity entity: list){
            view.setListData(entity);
        }
    }

    @Override
    public void setCertificationInfo(DocMainInfoEntity entity){
        // The entity is stored before the view refreshes, so getDocInfo already returns the new
        // value during the refresh.
        this.entity = entity;
        view.refreshUserInterface();
        view.refreshStatus();
    }

    @Override
    public DocMainInfoEntity getDocInfo(){
        return entity;
    }

    @Override
    public void getShareInfo() {
        view.showLoadingDialog();
        view.addSubscription(model.requestShareInfo());
    }

    @Override
    public void setShareInfo(ShareInfoEntity shareInfoEntity){
        view.postShare(shareInfoEntity.getTitle(), shareInfoEntity.getContent(), shareInfoEntity.getPhoto(), shareInfoEntity.getUrl());
    }

    @Override
    public void hideLoading() {
        view.hideLoadingDialog();
    }

    @Override
    public void loadData(){
        view.setCount();
        // The bus subscription is made before the cache read, so an update posted after that read
        // is still received.
        view.addSubscription(model.registRxBus());
        model.getDocInfo();
    }



}
