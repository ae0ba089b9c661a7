/*
 * Contract that the doctor certification model and view call back into. It loads and holds the
 * doctor's info entity and takes edits to it. It also drives the upload, submit and IM-login
 * chain, which ends in a success message or an error.
 */
package com.peldenia.dt.pages.login.i;

import com.peldenia.dt.entities.UserEntityInfo;

import java.util.List;

public interface IDoctorCertificationPresenter {

    void loadData();

    void setData(UserEntityInfo doctorUserEntity);

    void hideLoading();

    void showError();

    UserEntityInfo getUserEntityInfo();

    void setInformation(String information);

    void setGoodat(String goodat);

    void setUpLoadFilePath(String upLoadFilePath);

    void commitData();

    void commitUserInfo();

    void setHospitalphoto(List<String> pname);

    void showErrorMsg(String msg);

    void loginIMService(UserEntityInfo userEntityInfo);

    void showSuccess(UserEntityInfo userEntityInfo);

    void showSuccess(String msg);

}
