/*
 * Wraps a single int flag, validateresult, from a small JSON reply.
 */
package com.peldenia.dt.entities.rigister;

public class PhoneCodeHaveRegister {
    //    {"validateresult":1}
    //   0 表示失败 1 表示成功
    public int validateresult;
}
