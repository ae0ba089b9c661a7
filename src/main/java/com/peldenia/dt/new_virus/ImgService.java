/*
 * Retrofit interface for a multipart POST to a URL given on each call, sending a description part
 * and one file part and returning the raw ResponseBody.
 */
package com.peldenia.dt.new_virus;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface ImgService {

    /**
     * 上传图片
     */
    @Multipart
    @POST
    Call<ResponseBody> getData(@Url String url, @Part("description") RequestBody description, @Part MultipartBody.Part imgPath);

}
