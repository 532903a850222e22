/*
 * Hosts a RadarView and ties its searching state to whether the dialog is showing. show turns
 * searching on, and dismiss turns it off and clears the points. startScan forwards to addPoint.
 */
package com.selvolio.xunbao.ui.wedget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvolio.xunbao.R;

public class RadarDialog extends Dialog {

    @BindView(R.id.radar_view)
    RadarView radarView;

    public RadarDialog(@NonNull Context context) {
        this(context, R.style.BaseDialog);
    }

    public RadarDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_radar);
        setCanceledOnTouchOutside(true);
        ButterKnife.bind(this);
        // This must follow setCanceledOnTouchOutside(true), which would otherwise turn cancelling
        // back on. In this order neither the back key nor an outside touch cancels the dialog, so
        // only dismiss closes it.
        setCancelable(false);
    }

    /**
     * radarView is bound in onCreate, so call this only after the dialog has been shown at least
     * once.
     */
    public void startScan(){
        radarView.addPoint();
    }

    @Override
    public void show() {
        // super.show() comes first so that onCreate has bound radarView.
        super.show();
        radarView.setSearching(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        radarView.setSearching(false);
        radarView.clearPoints();
    }
}
