/*
 * Request body built once through its constructor and never changed afterwards.
 */
package com.peldenia.dt.entities;

import java.util.List;

/**
 * 查询通讯录中的手机号是否已注册：手机号列表和查询类型
 */
public class ContactReqEntity {
    private List<String> uids;
    private String type;

    public ContactReqEntity(List<String> uids, String type) {
        // Keeps the caller's list itself, not a copy, so later edits to that list show up here.
        this.uids = uids;
        this.type = type;
    }
}
