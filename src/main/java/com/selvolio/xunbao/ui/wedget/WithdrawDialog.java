/*
 * Asks the user to confirm a withdrawal of a given amount to a given account. Callers may set
 * money, account and the confirm listener at any time, since they are plain fields; onCreate, run
 * by the first show, binds views, wires close and cancel to dismiss, and wires confirm to the
 * listener. Each show then writes the amount and a notice with the account highlighted in
 * colorAccent, so whatever was set before show is what it displays.
 */
package com.selvolio.xunbao.ui.wedget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvolio.xunbao.R;

public class WithdrawDialog extends Dialog {
    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    private View.OnClickListener confirmListener;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.tv_address)
    TextView tv_address;

    public void setMoney(String money) {
        this.money = money;
    }

    private String money,account;

    public void setAccount(String account) {
        this.account = account;
    }

    @BindView(R.id.img_close)
    ImageView imgClose;
    @BindView(R.id.text_cancel)
    TextView text_cancel;
    @BindView(R.id.text_confirm)
    TextView text_confirm;

    public WithdrawDialog(@NonNull Context context) {
        this(context, R.style.BaseDialog);
    }

    public WithdrawDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_withdraw);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(false);

        setupListeners();
    }

    public void setupListeners() {
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Confirm doesn't dismiss; with no listener set the tap does nothing.
        text_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void show() {
        // super.show comes first because it runs onCreate on the first call; before that the view
        // fields are null.
        super.show();
        tvMoney.setText(money);
        String content = "您的提现账号为:" + account + "请确认账号正确无误,提现后台审核后会直接打入您的账户,如有疑问请在个人中心中联系客服";
        SpannableString spannableString = new SpannableString(content);
        // The span covers only the account, right after the 8-character prefix: account "abc" gets
        // characters 8 to 11. account must be non-null, since its length sets the span end.
        spannableString.setSpan(
                new ForegroundColorSpan(getContext().getResources().getColor(R.color.colorAccent)),
                "您的提现账号为:".length(), "您的提现账号为:".length()+account.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        tv_address.setText(spannableString);
    }
}
