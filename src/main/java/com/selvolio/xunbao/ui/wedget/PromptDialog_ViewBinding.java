/*
 * Routes clicks on PromptDialog's close and confirm views to onViewClicked and removes those
 * listeners in unbind. The dialog has no bound fields, so unbind only clears the two stored views.
 */
package com.selvolio.xunbao.ui.wedget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selvolio.xunbao.R;

public class PromptDialog_ViewBinding implements Unbinder {
  private PromptDialog target;

  private View imgCloseView;

  private View textConfirmView;

  @UiThread
  public PromptDialog_ViewBinding(final PromptDialog target, View source) {
    this.target = target;

    View view;
    // Fails with an error naming onViewClicked if the layout lacks img_close.
    view = Utils.findRequiredView(source, R.id.img_close, "method 'onViewClicked'");
    imgCloseView = view;
    // Debouncing drops a second tap that arrives before the first is handled, so dismiss runs once
    // for a quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_confirm, "method 'onViewClicked'");
    textConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Calling unbind twice throws.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    textConfirmView.setOnClickListener(null);
    textConfirmView = null;
  }
}
