/*
 * Contract for the phone-consultation list model, covering starting the request, recording the
 * reference time and enriching items before display.
 */
package com.peldenia.dt.pages.phone_advisory.model;

import com.peldenia.dt.entities.PatientMessageEntity;
import com.peldenia.dt.entities.visit.PatientMessageItemEntity;

import java.util.ArrayList;

import rx.Subscription;

public interface IModelPhoneAdvisory {

    Subscription loadData();

    void setCurrentTime(PatientMessageEntity patientMessageEntity);

    void dealWithListData(ArrayList<PatientMessageItemEntity> list);
}
