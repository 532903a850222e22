/*
 * Assigns RadarDialog's radarView field from the layout and nulls it again in unbind, which may
 * run only once.
 */
package com.selvolio.xunbao.ui.wedget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvolio.xunbao.R;

public class RadarDialog_ViewBinding implements Unbinder {
  private RadarDialog target;

  @UiThread
  public RadarDialog_ViewBinding(RadarDialog target, View source) {
    this.target = target;

    // Fails with an error naming radarView if the id is missing or the view is not a RadarView.
    target.radarView = Utils.findRequiredViewAsType(source, R.id.radar_view, "field 'radarView'", RadarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RadarDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radarView = null;
  }
}
