/*
 * Lets the user pick one of four payment options, marks the choice with a check image, and hands
 * the chosen code to an OnPayTypeListener on confirm. Each option tap sets payType and shows only
 * the matching check image, hiding the other three. The dialog starts on code 3 and does not
 * dismiss itself after confirming. Each time the dialog appears, show() relabels the free option
 * and starts loading two animated images.
 */
package com.selvolio.xunbao.ui.wedget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.selvolio.xunbao.R;
import com.selvolio.xunbao.manager.UserManager;
import com.selvolio.xunbao.util.ToastUtils;

public class ChoosePayTypeDialog extends Dialog {

    @BindView(R.id.img_choose_weixin)
    ImageView imgChooseWeixin;
    @BindView(R.id.img_choose_ali)
    ImageView imgChooseAli;
    @BindView(R.id.img_choose_free)
    ImageView imgChooseFree;
    @BindView(R.id.text_free)
    TextView textFree;
    @BindView(R.id.img_choose_balance)
    ImageView imgChooseBalance;
    @BindView(R.id.iv_free)
    ImageView imgFree;
    @BindView(R.id.iv_2_yuan)
    ImageView img2Yuan;
    /**
     * The field is public, so callers can read or preset it; presetting it does not update the
     * check images, which only change in onViewClicked.
     */
    public int payType = 3;//1,微信；2，支付宝；3，余额；4，免费开启次数

    public ChoosePayTypeDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public void setListener(OnPayTypeListener listener) {
        this.listener = listener;
    }

    /**
     * Optional; while it is null a confirm tap has no effect.
     */
    private OnPayTypeListener listener;

    public ChoosePayTypeDialog(@NonNull Context context) {
        this(context, R.style.BaseDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_pay);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(false);
        // Matches the default payType of 3, so the balance option looks selected before any tap.
        imgChooseBalance.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.img_close, R.id.linear_weixin, R.id.linear_ali,R.id.linear_free, R.id.linear_balance,  R.id.text_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                dismiss();
                break;
            // Each option branch sets payType and makes exactly one check image visible, which
            // keeps the marks consistent with payType. For example, tapping linear_ali sets 2 and
            // hides the marks for linear_weixin, linear_free and linear_balance.
            case R.id.linear_weixin:
                payType = 1;
                imgChooseAli.setVisibility(View.GONE);
                imgChooseWeixin.setVisibility(View.VISIBLE);
                imgChooseFree.setVisibility(View.GONE);
                imgChooseBalance.setVisibility(View.GONE);
                break;
            case R.id.linear_ali:
                payType = 2;
                imgChooseWeixin.setVisibility(View.GONE);
                imgChooseAli.setVisibility(View.VISIBLE);
                imgChooseFree.setVisibility(View.GONE);
                imgChooseBalance.setVisibility(View.GONE);
                break;
            case R.id.linear_free:
                payType = 4;
                imgChooseWeixin.setVisibility(View.GONE);
                imgChooseAli.setVisibility(View.GONE);
                imgChooseFree.setVisibility(View.VISIBLE);
                imgChooseBalance.setVisibility(View.GONE);
                break;
            case R.id.linear_balance:
                payType = 3;
                imgChooseWeixin.setVisibility(View.GONE);
                imgChooseAli.setVisibility(View.GONE);
                imgChooseFree.setVisibility(View.GONE);
                imgChooseBalance.setVisibility(View.VISIBLE);
                break;
            // The chosen code goes to the listener and the dialog stays open.
            case R.id.text_confirm:
                if (payType == 0) {
                    ToastUtils.show("请选择支付方式");
                } else {
                    if (listener != null) {
                        listener.onPayTypeChosen(payType);
                    }
                }
                break;
        }
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first display, so textFree and the image views are
        // bound before the lines below use them.
        super.show();
        UserManager.getInstance(getContext()).getUser().getFree();

        textFree.setText("免费开启");


        // Glide loads both animated drawables on every show and replaces whatever the views held
        // before.
        Glide.with(getContext()).load(R.drawable.gif_2yuan).into(img2Yuan);
        Glide.with(getContext()).load(R.drawable.gif_free).into(imgFree);
    }

    /**
     * Receives the payType code, 1 to 4, that is selected when confirm is tapped.
     */
    public interface OnPayTypeListener {
        void onPayTypeChosen(int payType);
    }
}
