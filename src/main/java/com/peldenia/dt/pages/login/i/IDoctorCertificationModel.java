package com.peldenia.dt.pages.login.i;

import com.peldenia.dt.entities.UserEntityInfo;

import rx.Subscription;

/**
 * Model side of doctor certification: fetches the profile, uploads the photo, submits it, then
 * logs into IM, reporting every result back through the presenter.
 */
public interface IDoctorCertificationModel {

    /**
     * 拉取医生试试信息数据
     *
     * @return
     */
    Subscription requestDoctorUserInfo();

    /**
     * 上传图片
     *
     * @param upLoadPath
     */
    void upLoadImg(String upLoadPath);

    /**
     * 提交信息被接口
     *
     * @param upUserEntity
     */
    Subscription commitUserInfo(UserEntityInfo upUserEntity);

    /**
     * 登录IM
     *
     * @param userid
     * @param token
     * @param doctorUserEntity
     */
    void loginIM(String userid, String name, String uid, String token, final UserEntityInfo doctorUserEntity);

}
