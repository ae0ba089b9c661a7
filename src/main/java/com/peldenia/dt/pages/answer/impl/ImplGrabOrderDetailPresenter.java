/*
 * Drives the order detail screen. It builds its own ImplGrabOrderDetailModel with itself as the
 * callback target. setData must come first: loadData, getOrderStatus, enterDetail and
 * acceptOrderSuccess all read the stored entity. The usual path starts at getOrderStatus. The
 * model's status check calls back acceptOrder, which picks an accept request by catalog code. On
 * success, the stored order is turned into a chat entity and passed to the view.
 */
package com.peldenia.dt.pages.answer.impl;

import com.peldenia.dt.entities.DoctorUpcomingEntiry;
import com.peldenia.dt.entities.home.QuickAskEntity;
import com.peldenia.dt.pages.answer.i.IGrabOrderDetailModel;
import com.peldenia.dt.pages.answer.i.IGrabOrderDetailPresenter;
import com.peldenia.dt.pages.answer.i.IGrabOrderDetailView;

public class ImplGrabOrderDetailPresenter implements IGrabOrderDetailPresenter {
    private IGrabOrderDetailModel model;
    private IGrabOrderDetailView view;
    private QuickAskEntity entity;

    public ImplGrabOrderDetailPresenter(IGrabOrderDetailView view) {
        this.view = view;
        model = new ImplGrabOrderDetailModel(this);
    }

    @Override
    public void setData(QuickAskEntity quickAskEntity) {
        this.entity = quickAskEntity;
    }

    @Override
    public void loadData() {
        // With no entity set, the error view is shown and the loading view is left as it is.
        if (entity == null) {
            view.showErrorView();
        } else {
            view.loadInterface(entity);
            view.hideLoadingView();
        }
    }

    @Override
    public void getOrderStatus() {
        view.showLoadingDialog();
        // The view keeps the subscription, so the request can be tied to the screen's lifetime.
        // The dialog opened here is closed by the model's callback.
        view.addSubscription(model.requestOrderStatus(entity));
    }

    @Override
    public void hideDialog() {
        view.hideLoadingDialog();
    }

    @Override
    public void enterDetail() {
        view.showHintDialog(entity.getServiceCatalogCode());
    }

    @Override
    public void showErrorMsg(String msg) {
        view.showErrorMsg(msg);
    }

    @Override
    public void acceptOrder(QuickAskEntity quickAskEntity) {
        view.showLoadingDialog();
        // Dispatch by catalog code. "teamservice" has its own request, as does the first code.
        // Every other code, including null, uses the general accept request.
        if ("sogou".equals(quickAskEntity.getServiceCatalogCode())) {
            view.addSubscription(model.requestSogouOrder(quickAskEntity));
        } else if ("teamservice".equals(quickAskEntity.getServiceCatalogCode())) {
            view.addSubscription(model.requestTeamOrder(quickAskEntity));
        } else {
            view.addSubscription(model.requestOrder(quickAskEntity));
        }

    }

    @Override
    public void acceptOrderSuccess() {
        view.hideLoadingDialog();
        //构建一个对象传递到聊天的界面
        DoctorUpcomingEntiry entiry = new DoctorUpcomingEntiry();
        entiry.setPatientage(entity.getPatientAge());
        entiry.setPatientname(entity.getPatientName());
        entiry.setPatientid(entity.getPatientId());
        entiry.setPatientsex(entity.getPatientSex());
        entiry.setPatientphoto(entity.getUserHead());
        entiry.setServicedetailid(entity.getServiceDetailId());
        entiry.setAgentid(entity.getUserId());
        entiry.setDate(entity.getTime());
        entiry.setStatus("1");
        entiry.setCode(entity.getServiceCatalogCode());
        entiry.setOrderid(entity.getOrderDetailId());
        entiry.setIschat("0");
        view.enterChatActivity(entiry);
    }

    @Override
    public void acceptOrderFailed() {
        view.hideLoadingDialog();
    }
}
