/*
 * Binds PersonalCenterFragment's three view fields and seven clickable views from the inflated
 * layout, and sends every click to the fragment's single onClick. The constructor finds each
 * required view by id, keeps a reference to each clickable one and attaches a
 * DebouncingOnClickListener. unbind reverses this: it clears the fragment's fields, removes each
 * listener and drops the references. unbind can run only once, because a second call finds target
 * null and throws IllegalStateException.
 */
package com.selvolio.xunbao.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selvolio.xunbao.R;

public class PersonalCenterFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the bindings as cleared.
   */
  private PersonalCenterFragment target;

  /**
   * Each view field keeps a clickable view so unbind can remove its listener.
   */
  private View viewAvatar;

  private View viewWallet;

  private View viewCertificationInfo;

  private View viewFeedback;

  private View viewServiceOrHelp;

  private View viewGameIntroduction;

  private View viewGameRules;

  @UiThread
  public PersonalCenterFragment_ViewBinding(final PersonalCenterFragment target, View source) {
    this.target = target;

    View view;
    // img_avatar is both a field and a click target, so it is found once, cast to ImageView for
    // the field and then given a listener.
    view = Utils.findRequiredView(source, R.id.img_avatar, "field 'imgAvatar' and method 'onClick'");
    target.imgAvatar = Utils.castView(view, R.id.img_avatar, "field 'imgAvatar'", ImageView.class);
    viewAvatar = view;
    // Butter Knife's listener that ignores rapid repeat clicks; it passes the clicked view on, and
    // the fragment's onClick switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views bound only as fields get no listener and need no stored reference.
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.textMoney = Utils.findRequiredViewAsType(source, R.id.text_money, "field 'textMoney'", TextView.class);
    // Rows used only for clicks are not assigned to the fragment; only the local reference is kept
    // for unbind.
    view = Utils.findRequiredView(source, R.id.ll_wallet, "method 'onClick'");
    viewWallet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.linear_my_certification_info, "method 'onClick'");
    viewCertificationInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_feedback, "method 'onClick'");
    viewFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.linear_service_or_help, "method 'onClick'");
    viewServiceOrHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_game_introduction, "method 'onClick'");
    viewGameIntroduction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_game_rules, "method 'onClick'");
    viewGameRules = view;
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
    PersonalCenterFragment target = this.target;
    // Stops a second unbind before it reaches the already-nulled view references below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fragment's fields so it no longer holds views from the destroyed hierarchy.
    target.imgAvatar = null;
    target.textName = null;
    target.textMoney = null;

    // Listeners are removed before references are dropped, so these views stop calling back into
    // the fragment.
    viewAvatar.setOnClickListener(null);
    viewAvatar = null;
    viewWallet.setOnClickListener(null);
    viewWallet = null;
    viewCertificationInfo.setOnClickListener(null);
    viewCertificationInfo = null;
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
    viewServiceOrHelp.setOnClickListener(null);
    viewServiceOrHelp = null;
    viewGameIntroduction.setOnClickListener(null);
    viewGameIntroduction = null;
    viewGameRules.setOnClickListener(null);
    viewGameRules = null;
  }
}
