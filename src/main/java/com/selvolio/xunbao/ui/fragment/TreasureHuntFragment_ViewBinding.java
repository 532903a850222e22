/*
 * Binds TreasureHuntFragment's ad flipper, ad text and start-find label. Clicks on the start-find
 * label, the navigation image and the my-location view are sent to the fragment's onClick. unbind
 * clears the three fields, removes the three listeners and works only once, throwing
 * IllegalStateException on a repeat call.
 */
package com.selvolio.xunbao.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selvolio.xunbao.R;

public class TreasureHuntFragment_ViewBinding implements Unbinder {
  private TreasureHuntFragment target;

  private View viewStartFind;

  private View viewStartNavi;

  private View viewMyLocation;

  @UiThread
  public TreasureHuntFragment_ViewBinding(final TreasureHuntFragment target, View source) {
    this.target = target;

    View view;
    target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.vf_ad, "field 'viewFlipper'", ViewFlipper.class);
    target.tvAD = Utils.findRequiredViewAsType(source, R.id.tv_ad, "field 'tvAD'", TextView.class);
    // tv_start_find is both a field and a click target, so the same found view is cast for the
    // field and kept for unbind.
    view = Utils.findRequiredView(source, R.id.tv_start_find, "field 'tvStartFind' and method 'onClick'");
    target.tvStartFind = Utils.castView(view, R.id.tv_start_find, "field 'tvStartFind'", TextView.class);
    viewStartFind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // img_start_navi and my_location must exist in the layout and get listeners, but have no field
    // in the fragment.
    view = Utils.findRequiredView(source, R.id.img_start_navi, "method 'onClick'");
    viewStartNavi = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_location, "method 'onClick'");
    viewMyLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TreasureHuntFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewFlipper = null;
    target.tvAD = null;
    target.tvStartFind = null;

    // Removing the listeners stops clicks from reaching a fragment whose views are gone.
    viewStartFind.setOnClickListener(null);
    viewStartFind = null;
    viewStartNavi.setOnClickListener(null);
    viewStartNavi = null;
    viewMyLocation.setOnClickListener(null);
    viewMyLocation = null;
  }
}
