/*
 * Adds the tvRemind empty-state label to the list base binding. The constructor lets the parent
 * bind its views first. unbind clears tvRemind and then hands over to the parent's unbind, so a
 * repeat call throws IllegalStateException here before the parent runs.
 */
package com.selvolio.xunbao.ui.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.selvolio.xunbao.R;
import com.selvolio.xunbao.base.BaseListFragment_ViewBinding;

public class RecordFragment_ViewBinding extends BaseListFragment_ViewBinding {
  private RecordFragment target;

  @UiThread
  public RecordFragment_ViewBinding(RecordFragment target, View source) {
    super(target, source);

    this.target = target;

    target.tvRemind = Utils.findRequiredViewAsType(source, R.id.tv_remind, "field 'tvRemind'", TextView.class);
  }

  @Override
  public void unbind() {
    RecordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRemind = null;

    super.unbind();
  }
}
