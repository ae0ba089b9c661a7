/*
 * Contract for items carrying a selected flag that callers set and query.
 */
package com.peldenia.dt.entities.base;

public interface Selectable {

    public void setSelected(boolean selected);
    public boolean isSelected();
}
