/*
 * Shows a confirmation dialog with close, cancel and confirm controls that a tap outside does not
 * close. Close and cancel only dismiss it. Confirm calls the registered OnConfirmListener and
 * leaves the dialog open, so the listener's owner decides when to dismiss it.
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

import com.selvolio.xunbao.R;

public class AllowOpenBoxDialog extends Dialog {

    @BindView(R.id.img_close)
    ImageView imgClose;
    @BindView(R.id.text_cancel)
    TextView textCancel;
    @BindView(R.id.text_confirm)
    TextView textConfirm;
    /**
     * Optional; while it is null a confirm tap does nothing.
     */
    private OnConfirmListener listener;

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public AllowOpenBoxDialog(@NonNull Context context) {
        this(context, R.style.BaseDialog);
    }

    public AllowOpenBoxDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_allow_open_box);
        // Binding must follow setContentView, because the views are looked up in the layout it
        // inflates.
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(false);
    }

    @OnClick({R.id.img_close, R.id.text_cancel, R.id.text_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                dismiss();
                break;
            case R.id.text_cancel:
                dismiss();
                break;
            // Confirm does not dismiss the dialog; the listener has to call dismiss if it should
            // close.
            case R.id.text_confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }
    }

    /**
     * Callback for the confirm tap; it takes no arguments because the dialog carries no choice.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }
}
