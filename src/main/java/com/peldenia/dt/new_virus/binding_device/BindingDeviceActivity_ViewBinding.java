/*
 * Connects BindingDeviceActivity's five view fields to views in a layout and clears them again.
 * The constructor looks each one up by id with Butter Knife's required lookup, which fails if the
 * view is missing or of another type. unbind nulls the fields and can succeed only once.
 */
package com.peldenia.dt.new_virus.binding_device;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldenia.dt.R;

public class BindingDeviceActivity_ViewBinding<T extends BindingDeviceActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BindingDeviceActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.edID = Utils.findRequiredViewAsType(source, R.id.ed_ID, "field 'edID'", EditText.class);
    target.imgLocation = Utils.findRequiredViewAsType(source, R.id.img_location, "field 'imgLocation'", ImageView.class);
    target.edAdrees = Utils.findRequiredViewAsType(source, R.id.ed_adrees, "field 'edAdrees'", EditText.class);
    target.tvScan = Utils.findRequiredViewAsType(source, R.id.tv_scan, "field 'tvScan'", TextView.class);
    target.imgScan = Utils.findRequiredViewAsType(source, R.id.img_scan, "field 'imgScan'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.edID = null;
    target.imgLocation = null;
    target.edAdrees = null;
    target.tvScan = null;
    target.imgScan = null;

    this.target = null;
  }
}
