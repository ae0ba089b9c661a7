/*
 * Public-field holder for a message and the iswillcall reminder flag.
 */
package com.peldenia.dt.entities.chat;

public class BackCallPatient {
    public String message;
    public int iswillcall;//是否提醒病人回电，0-不提醒；1-提醒。
}
