/*
 * Bundles three lists (news items, patient message items and quick-ask entries) into one holder
 * with a getter and setter per list. Each setter stores the given list reference and each getter
 * returns that same reference, so edits made to a returned list show up in this holder.
 */
package com.peldenia.dt.entities.home;

import com.peldenia.dt.entities.visit.PatientMessageItemEntity;

import java.util.List;

public class HomeEntity {

    private List<NewsListEntity>  newsListEntities;

    private List<PatientMessageItemEntity> patientMessageItemEntities;

    private List<QuickAskEntity> quickAskEntities;


    public List<NewsListEntity> getNewsListEntities() {
        return newsListEntities;
    }

    public void setNewsListEntities(List<NewsListEntity> newsListEntities) {
        this.newsListEntities = newsListEntities;
    }

    public List<PatientMessageItemEntity> getPatientMessageItemEntities() {
        return patientMessageItemEntities;
    }

    public void setPatientMessageItemEntities(List<PatientMessageItemEntity> patientMessageItemEntities) {
        this.patientMessageItemEntities = patientMessageItemEntities;
    }

    public List<QuickAskEntity> getQuickAskEntities() {
        return quickAskEntities;
    }

    public void setQuickAskEntities(List<QuickAskEntity> quickAskEntities) {
        this.quickAskEntities = quickAskEntities;
    }
}
