/*
 * One entry of a grouped patient list: a group name, a patient and a type code.
 */
package com.peldenia.dt.pages.patient;

import com.peldenia.dt.entities.orm.PatientItem;

public class SortedByGroupItem {
    final static int TYPE_GROUP = 0;
    final static int TYPE_ITEM = 1;

    String groupName;
    PatientItem patient;
    int type;

}
