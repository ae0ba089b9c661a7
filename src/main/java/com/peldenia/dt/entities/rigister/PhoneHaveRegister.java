package com.peldenia.dt.entities.rigister;

/**
 * The Java default of 0 means "already registered", so an unset instance blocks registration.
 */
public class PhoneHaveRegister {
    //    {"isavailable":0}
//    0 表示号码已经注册 1 表示可注册
    public int isavailable;
}
