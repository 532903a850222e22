/*
 * Connects AllowOpenBoxDialog's three views to its fields and its onViewClicked handler, and
 * undoes that in unbind. The constructor looks up each view in the given source and stores it in
 * both the dialog's field and a private field here. It then routes the view's clicks to
 * onViewClicked. unbind clears both sides, so the dialog and its views stop referencing each
 * other.
 */
package com.selvolio.xunbao.ui.wedget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selvolio.xunbao.R;

public class AllowOpenBoxDialog_ViewBinding implements Unbinder {
  private AllowOpenBoxDialog target;

  private View imgCloseView;

  private View textConfirmView;

  private View textCancelView;

  @UiThread
  public AllowOpenBoxDialog_ViewBinding(final AllowOpenBoxDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error naming the field and method if the layout lacks the id;
    // castView then checks that the view is an ImageView.
    view = Utils.findRequiredView(source, R.id.img_close, "field 'imgClose' and method 'onViewClicked'");
    target.imgClose = Utils.castView(view, R.id.img_close, "field 'imgClose'", ImageView.class);
    imgCloseView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before the first has been handled,
    // so a fast double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_cancel, "field 'textCancel' and method 'onViewClicked'");
    target.textCancel = Utils.castView(view, R.id.text_cancel, "field 'textCancel'", TextView.class);
    textCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_confirm, "field 'textConfirm' and method 'onViewClicked'");
    target.textConfirm = Utils.castView(view, R.id.text_confirm, "field 'textConfirm'", TextView.class);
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
    AllowOpenBoxDialog target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgClose = null;
    target.textCancel = null;
    target.textConfirm = null;

    // The views are kept here so their listeners can still be removed after the dialog's fields
    // are nulled.
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    textCancelView.setOnClickListener(null);
    textCancelView = null;
    textConfirmView.setOnClickListener(null);
    textConfirmView = null;
  }
}
