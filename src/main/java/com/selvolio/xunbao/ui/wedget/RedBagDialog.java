/*
 * Shows a red-bag animation once, then reveals the amount and fades in the share and confirm
 * buttons. onCreate binds the views and has Glide load a GIF into a target that plays a single
 * loop; when the resource is ready, the sum of its frame delays becomes the delay of a message to
 * handler, whose callback does the reveal. setMoney and setShareClickListener touch bound views,
 * so they work only after onCreate, which runs on the first show. dismiss empties and hides the
 * amount for the next showing.
 */
package com.selvolio.xunbao.ui.wedget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.selvolio.xunbao.R;

public class RedBagDialog extends Dialog {
    @BindView(R.id.img_red_bag)
    ImageView imgRedBag;
    @BindView(R.id.text_money)
    TextView textMoney;
    @BindView(R.id.tv_share)
    TextView tvShare;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;

    public RedBagDialog(@NonNull Context context) {
        super(context, R.style.BaseDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_red_bag);
        ButterKnife.bind(this);
        // A tap outside won't close it; the confirm button calls dismiss.
        setCanceledOnTouchOutside(false);

        Glide.with(getContext()).load(R.drawable.bg_red_bag)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<Integer, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false in both callbacks lets Glide hand the result to the
                        // target as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Sum up the frame delays so the message fires once the GIF has played through
                        GifDrawable gifDrawable = (GifDrawable) resource;
                        GifDecoder decoder = gifDrawable.getDecoder();
                        long total = 0;
                        // The cast above relies on bg_red_bag decoding as a GIF; e.g. 20 frames of
                        // 50 ms give 1000 ms, so the reveal starts as the single loop ends.
                        for (int i = 0; i < gifDrawable.getFrameCount(); i++) {
                            total += decoder.getDelay(i);
                        }
                        handler.sendEmptyMessageDelayed(0, total);
                        return false;
                    }
                })
                .into(new GlideDrawableImageViewTarget(imgRedBag, 1));
    }

    @OnClick(R.id.tv_confirm)
    public void onClick(View view) {
        dismiss();
    }

    public void setMoney(String money) {
        textMoney.setText(money);
    }

    /**
     * Built during construction, so it posts to the looper of the thread creating the dialog; any
     * message, whatever its what value, triggers the reveal.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            textMoney.setVisibility(View.VISIBLE);
            // Both buttons fade to full opacity over 2000 ms.
            tvShare.animate().alpha(1f).setDuration(2000).start();
            tvConfirm.animate().alpha(1f).setDuration(2000).start();
            return false;
        }
    });

    public void setShareClickListener(View.OnClickListener listener) {
        tvShare.setOnClickListener(listener);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing after super.dismiss means a later show starts with the amount hidden until the
        // next reveal.
        textMoney.setText("");
        textMoney.setVisibility(View.GONE);
    }
}
