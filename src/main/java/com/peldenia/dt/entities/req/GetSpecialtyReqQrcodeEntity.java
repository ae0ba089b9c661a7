/*
 * Write-only request body holding one QR code string.
 */
package com.peldenia.dt.entities.req;

/**
 * 扫码添加医生好友的请求：二维码内容
 */
public class GetSpecialtyReqQrcodeEntity {
    private String qrcode;

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }
}
