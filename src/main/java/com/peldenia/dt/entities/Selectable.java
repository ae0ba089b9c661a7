/*
 * A base class for list items that keep their own selection flag. The flag starts false, and the
 * class gives subclasses the base Selectable interface's two methods.
 */
package com.peldenia.dt.entities;

/**
 * 可选中的列表项
 */
public abstract class Selectable implements com.peldenia.dt.entities.base.Selectable {
    private boolean selected;

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }
}
