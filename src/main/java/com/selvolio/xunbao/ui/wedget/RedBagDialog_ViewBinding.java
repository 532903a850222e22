/*
 * Connects RedBagDialog's four view fields to views found by id in source and routes taps on
 * tv_confirm to its onClick; unbind reverses all of it and may run only once.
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

public class RedBagDialog_ViewBinding implements Unbinder {
    private RedBagDialog target;
    private View confirmView;

    @UiThread
    public RedBagDialog_ViewBinding(RedBagDialog target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing or the view has another type, naming
        // the field from the quoted text in that error.
        target.imgRedBag = Utils.findRequiredViewAsType(source, R.id.img_red_bag, "field 'imgRedBag'", ImageView.class);
        target.textMoney = Utils.findRequiredViewAsType(source, R.id.text_money, "field 'textMoney'", TextView.class);
        target.tvShare = Utils.findRequiredViewAsType(source, R.id.tv_share, "field 'tvShare'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onClick'");
        target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
        // Kept so unbind can detach the listener after the target's field is cleared.
        confirmView = view;
        // The debouncing listener drops a tap that follows another too closely, so a rapid double
        // tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        RedBagDialog target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgRedBag = null;
        target.textMoney = null;
        target.tvShare = null;
        target.tvConfirm = null;

        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}
