/*
 * Fills WithdrawDialog's five view fields from views found by id in source and clears them again
 * in unbind; click handling is left to the dialog's own setupListeners.
 */
package com.selvolio.xunbao.ui.wedget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvolio.xunbao.R;

public class WithdrawDialog_ViewBinding implements Unbinder {
    private WithdrawDialog target;

    @UiThread
    public WithdrawDialog_ViewBinding(WithdrawDialog target, View source) {
        this.target = target;

        // A missing id or wrong view type makes the lookup throw, naming the field given in the
        // quoted text.
        target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tvMoney'", TextView.class);
        target.imgClose = Utils.findRequiredViewAsType(source, R.id.img_close, "field 'imgClose'", ImageView.class);
        target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
        target.text_cancel = Utils.findRequiredViewAsType(source, R.id.text_cancel, "field 'text_cancel'", TextView.class);
        target.text_confirm = Utils.findRequiredViewAsType(source, R.id.text_confirm, "field 'text_confirm'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        WithdrawDialog target = this.target;
        // Unbinding twice throws, since target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only fields are nulled; no listeners were set here, so none are removed.
        target.tvMoney = null;
        target.imgClose = null;
        target.tv_address = null;
        target.text_cancel = null;
        target.text_confirm = null;
    }
}
