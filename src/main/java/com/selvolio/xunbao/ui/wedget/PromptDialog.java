/*
 * Shows a simple message dialog that closes on its close icon, on its confirm text or on a touch
 * outside, and reports nothing back to the caller.
 */
package com.selvolio.xunbao.ui.wedget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selvolio.xunbao.R;

public class PromptDialog extends Dialog {

    public PromptDialog(@NonNull Context context) {
        this(context, R.style.BaseDialog);
    }

    public PromptDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_prompt);
        ButterKnife.bind(this);
        // Touches outside the dialog cancel it.
        setCanceledOnTouchOutside(true);
    }

    @OnClick({R.id.img_close, R.id.text_confirm})
    public void onViewClicked(View view) {
        // Both ids lead to the same dismiss, so close and confirm behave the same way.
        switch (view.getId()) {
            case R.id.img_close:
                dismiss();
                break;
            case R.id.text_confirm:
                dismiss();
                break;
        }
    }
}
