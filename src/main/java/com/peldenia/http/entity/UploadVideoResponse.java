/*
 * The video upload result, holding the stored name of the single uploaded file.
 */
package com.peldenia.http.entity;

/**
 * 视频上传结果：vname 为视频在文件存储中的名称
 */
public class UploadVideoResponse {
    public String vname;

    public String getVname() {
        return vname;
    }
}
