/*
 * Mediates between the certification view and a DoctorCertificationModel built with this presenter
 * as its callback. loadData fetches the doctor entity, which setData keeps and shows, and the edit
 * setters then change that same object. commitData starts the submit chain: an image upload if a
 * path is set, then commitUserInfo sends the edited entity. loginIMService then logs into IM, and
 * a showSuccess overload ends the chain. Subscriptions returned by the model are handed to the
 * view to hold.
 */
package com.peldenia.dt.pages.login.impl;

import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.entities.UserEntity;
import com.peldenia.dt.entities.UserEntityInfo;
import com.peldenia.dt.pages.login.i.IDoctorCertificationModel;
import com.peldenia.dt.pages.login.i.IDoctorCertificationPresenter;
import com.peldenia.dt.pages.login.i.IDoctorCertificationView;

import java.util.List;

public class DoctorCertificationPresenter implements IDoctorCertificationPresenter {

    private IDoctorCertificationView view;
    private IDoctorCertificationModel model;
    private UserEntityInfo userEntityInfo;
    /**
     * Empty by default, so commitData without setUpLoadFilePath submits the fields with no upload.
     */
    private String upLoadPath = "";

    public DoctorCertificationPresenter(IDoctorCertificationView view) {
        this.view = view;
        model = new DoctorCertificationModel(this);
    }

    @Override
    public void loadData() {
        view.addSubscription(model.requestDoctorUserInfo());
    }

    @Override
    public void setData(UserEntityInfo userEntityInfo) {
        // The edit setters and commitUserInfo dereference this field, so setData must have run
        // first.
        this.userEntityInfo = userEntityInfo;
        view.notifyInterface(userEntityInfo);
    }

    @Override
    public void hideLoading() {
        view.hideLoadingLayout();
        view.hideLoadingDialog();
    }

    @Override
    public void showError() {
        view.showErrorLayout();
    }

    @Override
    public UserEntityInfo getUserEntityInfo() {
        return userEntityInfo;
    }

    @Override
    public void setInformation(String information) {
        userEntityInfo.setInformation(information);
    }

    @Override
    public void setGoodat(String goodat) {
        userEntityInfo.setGoodat(goodat);
    }

    @Override
    public void setUpLoadFilePath(String upLoadFilePath) {
        this.upLoadPath = upLoadFilePath;
    }

    @Override
    public void commitData() {
        //上传图片
        model.upLoadImg(upLoadPath);
    }

    @Override
    public void commitUserInfo() {
        // Both flags are forced to "1" on every submit, whatever the fetched entity held.
        userEntityInfo.setIsneedaudit("1");
        userEntityInfo.setStatus("1");
        view.addSubscription(model.commitUserInfo(userEntityInfo));
    }

    @Override
    public void setHospitalphoto(List<String> pname) {
        userEntityInfo.setHospitalphoto(pname);
    }

    @Override
    public void showErrorMsg(String msg) {
        view.showMsg(msg);
    }

    @Override
    public void showSuccess(UserEntityInfo userEntityInfo) {
        view.showSuccessDialog();
    }

    @Override
    public void loginIMService(UserEntityInfo doctorUserEntity) {
        //登录IM
        UserEntity user = CacheManager.getInstance().getLoginUser();
        // Takes userid and uid from the cached login user, the name from the server reply, and the
        // token from the view.
        model.loginIM(user.getUserid(), doctorUserEntity.getName(), user.getUid(), view.getToken(), doctorUserEntity);
    }

    @Override
    public void showSuccess(String msg) {
        // Reached when no audit is needed: shows the message, then closes the screen.
        view.showMsg(msg);
        view.finish();
    }
}
