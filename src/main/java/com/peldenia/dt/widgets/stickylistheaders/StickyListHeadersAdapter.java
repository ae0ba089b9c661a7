package com.peldenia.dt.widgets.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Wrapper for the ListAdapter. Used for implementing section headers.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

  /**
   * Get a {@link android.view.View} for the specified section (e.g. Horizontal ListView in the header). see
   * {@link android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)}.
   */
  public View getHeaderView(int position, View convertView, ViewGroup parent);

  /**
   * Get a header id for an item at the specified position. Same ids mean that headers are same too, see
   * {@link #getHeaderView(int, android.view.View, android.view.ViewGroup)}
   */
  public long getHeaderId(int position);

}
