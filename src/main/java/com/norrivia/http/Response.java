package com.norrivia.http;

import com.google.gson.JsonElement;

/**
 * 服务器统一应答：code "000" 为成功，4 位为业务错误（显示 msg），5 位为服务器错误；数据在 obj 中
 */
public class Response {
    public String code;
    public String msg;
    public JsonElement obj;
}
