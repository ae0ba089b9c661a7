/*
 * Carries one public rid string, which stays null until assigned directly.
 */
package com.peldenia.dt.entities;

public class RidEntity {

    public String rid;
}
