/*
 * The image-mode upload result, with names in the same order as the uploaded files.
 */
package com.peldenia.http.entity;

import java.util.List;

/**
 * 上传结果：pname 为各文件在文件存储中的名称
 */
public class UploadResponse {
    public List<String> pname;

    public List<String> getPname() {
        return pname;
    }
}
