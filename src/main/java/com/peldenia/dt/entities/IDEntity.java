/*
 * Carries one public id string, which stays null until assigned directly.
 */
package com.peldenia.dt.entities;

public class IDEntity {
    public String id;
    public IDEntity() {
    }
}
