/*
 * Wires ChoosePayTypeDialog to its layout. Seven views are assigned to the dialog's fields. Six
 * clickable views, the four option rows plus confirm and close, forward their clicks to
 * onViewClicked. Field-only views are fetched with findRequiredViewAsType, while click-only views
 * are kept privately so unbind can detach their listeners. unbind nulls the fields and listeners
 * and may run only once.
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

public class ChoosePayTypeDialog_ViewBinding implements Unbinder {
  private ChoosePayTypeDialog target;

  private View linearWeixinView;

  private View linearAliView;

  private View linearFreeView;

  private View linearBalanceView;

  private View textConfirmView;

  private View imgCloseView;

  @UiThread
  public ChoosePayTypeDialog_ViewBinding(final ChoosePayTypeDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the field if the id is missing or the view is not of
    // the stated class.
    target.imgChooseWeixin = Utils.findRequiredViewAsType(source, R.id.img_choose_weixin, "field 'imgChooseWeixin'", ImageView.class);
    target.imgChooseAli = Utils.findRequiredViewAsType(source, R.id.img_choose_ali, "field 'imgChooseAli'", ImageView.class);
    target.imgChooseFree = Utils.findRequiredViewAsType(source, R.id.img_choose_free, "field 'imgChooseFree'", ImageView.class);
    target.textFree = Utils.findRequiredViewAsType(source, R.id.text_free, "field 'textFree'", TextView.class);
    target.imgChooseBalance = Utils.findRequiredViewAsType(source, R.id.img_choose_balance, "field 'imgChooseBalance'", ImageView.class);
    target.imgFree = Utils.findRequiredViewAsType(source, R.id.iv_free, "field 'imgFree'", ImageView.class);
    target.img2Yuan = Utils.findRequiredViewAsType(source, R.id.iv_2_yuan, "field 'img2Yuan'", ImageView.class);
    // The option rows have no field in the dialog; they are held only here so their listeners can
    // be cleared later.
    view = Utils.findRequiredView(source, R.id.linear_weixin, "method 'onViewClicked'");
    linearWeixinView = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier one is still
    // pending, so a double tap on a row or on confirm calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.linear_ali, "method 'onViewClicked'");
    linearAliView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.linear_free, "method 'onViewClicked'");
    linearFreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.linear_balance, "method 'onViewClicked'");
    linearBalanceView = view;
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
    // All six listeners call the same onViewClicked, which tells the views apart by id, so the
    // order of binding does not matter.
    view = Utils.findRequiredView(source, R.id.img_close, "method 'onViewClicked'");
    imgCloseView = view;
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
    ChoosePayTypeDialog target = this.target;
    // Throws on a second call, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgChooseWeixin = null;
    target.imgChooseAli = null;
    target.imgChooseFree = null;
    target.textFree = null;
    target.imgChooseBalance = null;
    target.imgFree = null;
    target.img2Yuan = null;

    // Removing the listeners before dropping the views stops the layout from keeping the dialog
    // reachable through them.
    linearWeixinView.setOnClickListener(null);
    linearWeixinView = null;
    linearAliView.setOnClickListener(null);
    linearAliView = null;
    linearFreeView.setOnClickListener(null);
    linearFreeView = null;
    linearBalanceView.setOnClickListener(null);
    linearBalanceView = null;
    textConfirmView.setOnClickListener(null);
    textConfirmView = null;
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
  }
}
