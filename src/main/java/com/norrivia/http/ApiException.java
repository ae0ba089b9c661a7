/*
 * Unchecked error that carries the server's response code next to its message, so handlers can
 * branch on the code.
 */
package com.norrivia.http;

/**
 * 应答码不是 "000" 时抛出，message 为服务器的提示
 */
public class ApiException extends RuntimeException {
    private final String code;

    public ApiException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
