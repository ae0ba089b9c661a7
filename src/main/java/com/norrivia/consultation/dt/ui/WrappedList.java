/*
 * A list view over a delegate whose size is capped at two while collapsed. With 5 items, size is 2
 * collapsed and 5 expanded; with 1 item it is 1 either way.
 */
package com.norrivia.consultation.dt.ui;

import java.util.AbstractList;
import java.util.List;

/**
 * 可收起的列表：收起时只露出前两项
 */
public class WrappedList<T> extends AbstractList<T> {
    private static final int COLLAPSED_SIZE = 2;
    private final List<T> delegate;
    private boolean expand;

    public WrappedList(List<T> delegate, boolean expand) {
        this.delegate = delegate;
        this.expand = expand;
    }

    public List<T> getDelegate() {
        return delegate;
    }

    public boolean isExpand() {
        return expand;
    }

    /**
     * Only flips the flag; whatever displays the list must refresh itself afterwards.
     */
    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    @Override
    public T get(int index) {
        // Indexes the delegate directly with no cap, while iteration stops at size().
        return delegate.get(index);
    }

    @Override
    public int size() {
        return expand ? delegate.size() : Math.min(COLLAPSED_SIZE, delegate.size());
    }
}
