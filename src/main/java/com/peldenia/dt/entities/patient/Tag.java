/*
 * Pairs a PatientTagItem with a selection flag, for example to track choices in a list. equals and
 * hashCode depend only on the wrapped item, so the selected flag never affects equality.
 */
package com.peldenia.dt.entities.patient;

import com.peldenia.dt.entities.orm.PatientTagItem;

public class Tag {
    private PatientTagItem patientTagItem;
    private boolean selected = false;

    public PatientTagItem getPatientTagItem() {
        return patientTagItem;
    }

    public void setPatientTagItem(PatientTagItem patientTagItem) {
        this.patientTagItem = patientTagItem;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also accepts subclasses of Tag.
        if (!(o instanceof Tag)) return false;

        Tag tag = (Tag) o;

        // Two Tags with null items are equal.
        if (getPatientTagItem() != null) {
            return getPatientTagItem().equals(tag.getPatientTagItem());
        } else {
            return tag.getPatientTagItem() == null;
        }
    }

    @Override
    public int hashCode() {
        return getPatientTagItem() != null ? getPatientTagItem().hashCode() : 0;
    }
}
