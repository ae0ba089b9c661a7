/*
 * Performs the doctor certification network work and reports every outcome to the presenter it is
 * given. A fetched info entity is forwarded to presenter.setData. Submitting is a chain: upLoadImg
 * uploads an optional certificate image and then asks the presenter to commit. commitUserInfo then
 * posts the entity and hands the server's reply to presenter.loginIMService, and loginIM logs into
 * IM and reports success. Each failure path hides loading and then shows an error message or the
 * error layout.
 */
package com.peldenia.dt.pages.login.impl;

import android.text.TextUtils;

import com.norrivia.base.api.ResonseObserver;
import com.torbevio.im.IMChatManager;
import com.torbevio.im.network.IMCallBack;
import com.peldenia.dt.api.UserDao;
import com.peldenia.dt.entities.UserEntityInfo;
import com.peldenia.dt.pages.login.i.IDoctorCertificationModel;
import com.peldenia.dt.pages.login.i.IDoctorCertificationPresenter;
import com.peldenia.http.FileUploadTask;
import com.peldenia.http.HttpRequest;
import com.peldenia.http.entity.UploadResponse;

import java.io.File;
import java.util.ArrayList;

import rx.Subscription;

public class DoctorCertificationModel implements IDoctorCertificationModel {

    /**
     * Target for all results and failures; the presenter passes itself in its constructor.
     */
    private IDoctorCertificationPresenter presenter;

    public DoctorCertificationModel(IDoctorCertificationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Subscription requestDoctorUserInfo() {
        // Returns the subscription so the caller can register it with the view; loading is hidden
        // on both completion and error.
        return UserDao.ddatauditinglist().subscribe(new ResonseObserver<UserEntityInfo>() {
            @Override
            public void onCompleted() {
                presenter.hideLoading();
            }

            @Override
            public void onNext(UserEntityInfo userEntity) {
                presenter.setData(userEntity);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                presenter.hideLoading();
                presenter.showError();
            }
        });
    }

    @Override
    public void upLoadImg(String upLoadPath) {
        // TextUtils.isEmpty is true for both null and "", so with no chosen image the entity is
        // committed without any upload.
        if (TextUtils.isEmpty(upLoadPath)) {
            //只修改资料
            presenter.commitUserInfo();
        } else {
            //上传图片
            HttpRequest.uploadCertificate(new File(upLoadPath), new FileUploadTask.ProgressImageListener() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onProgressUpdate(Integer values) {

                }

                @Override
                public void onSuccess(UploadResponse result) {
                    // A missing response or an empty name list counts as a failed upload, and the
                    // commit is not attempted.
                    if (result == null || result.pname == null || result.pname.size() <= 0) {
                        presenter.hideLoading();
                        presenter.showErrorMsg("图片上传失败");
                        return;
                    }
                    // Only the first returned name is kept, set on the entity as a one-element
                    // hospital photo list before the commit.
                    ArrayList<String> arr = new ArrayList<>();
                    arr.add(result.pname.get(0));
                    presenter.setHospitalphoto(arr);
                    presenter.commitUserInfo();
                }

                @Override
                public void onError(String error) {
                    presenter.hideLoading();
                    presenter.showErrorMsg("图片上传失败");
                }

                @Override
                public void onFinish() {
                }

            });
        }
    }

    @Override
    public Subscription commitUserInfo(UserEntityInfo upUserEntity) {
        return UserDao.ddatauditing(upUserEntity).subscribe(new ResonseObserver<UserEntityInfo>() {
            @Override
            public void onCompleted() {
            }

            // The reply entity, not the submitted one, is what loginIM later reads isneedaudit
            // from.
            @Override
            public void onNext(UserEntityInfo doctorUserEntity) {
                //登录IM
                presenter.loginIMService(doctorUserEntity);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                presenter.hideLoading();
                presenter.showErrorMsg("上传失败");
            }
        });
    }

    @Override
    public void loginIM(String userid, String name, String uid, String token, final UserEntityInfo doctorUserEntity) {
        IMChatManager.getInstance().login(userid, name, uid, token, new IMCallBack() {
            // "1".equals sends a null isneedaudit to the else branch instead of throwing; "1"
            // shows the success dialog, and any other value shows a message and closes the screen.
            @Override
            public void onSuccess() {
                //成功
                if ("1".equals(doctorUserEntity.getIsneedaudit())) {
                    //需要审核【申请成功】
                    presenter.showSuccess(doctorUserEntity);
                } else {
                    //不须审核【修改成功】
                    presenter.showSuccess("资料已修改成功");
                }
                // Loading is hidden after the success call in both branches.
                presenter.hideLoading();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailed(int errorCode, String error) {
                // An IM login failure shows a message and also switches to the error layout, after
                // the profile submit has already succeeded.
                presenter.hideLoading();
                presenter.showErrorMsg("服务器异常");
                presenter.showError();
            }
        });
    }


}
