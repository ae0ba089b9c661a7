/*
 * Holds code, message and parsed data together for callers that check the code themselves.
 */
package com.norrivia.http;

/**
 * 保留应答码和提示的结果，由调用者判断 code
 */
public class ResultResponse<T> {
    public String code;
    public String msg;
    public T t;
}
