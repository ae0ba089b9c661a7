/*
 * Connects DoBindingDeviceActivity's five text views to a layout by id and clears them again. Each
 * lookup uses Butter Knife's required form, which fails on a missing or mistyped view. unbind
 * nulls the fields and the stored target.
 */
package com.peldenia.dt.new_virus.binding_device;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldenia.dt.R;

public class DoBindingDeviceActivity_ViewBinding<T extends DoBindingDeviceActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DoBindingDeviceActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvCard = Utils.findRequiredViewAsType(source, R.id.tv_card, "field 'tvCard'", TextView.class);
    target.tvDevideId = Utils.findRequiredViewAsType(source, R.id.tv_devide_id, "field 'tvDevideId'", TextView.class);
    target.tvScan = Utils.findRequiredViewAsType(source, R.id.tv_scan, "field 'tvScan'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvTv = Utils.findRequiredViewAsType(source, R.id.tv_tv, "field 'tvTv'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws here, since the first call left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvCard = null;
    target.tvDevideId = null;
    target.tvScan = null;
    target.tvName = null;
    target.tvTv = null;

    this.target = null;
  }
}
