/*
 * Exposes one public list of strings, pname, which stays null until assigned.
 */
package com.peldenia.dt.entities;

import java.util.List;

public class UpLoadResponse {

    public List<String> pname;
}
