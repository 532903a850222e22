/*
 * Application subclass that, in onCreate, stores itself and a Tencent instance created with
 * QQ_APP_ID in public static fields; both fields stay null until onCreate has run.
 */
package com.selvolio.xunbao.app;

import android.app.Application;

import com.tencent.tauth.Tencent;

public class AppContext extends Application {

    // QQ Connect app id (placeholder: put the id the app is registered with)
    private static final String QQ_APP_ID = "1106000000";

    public static AppContext appContext;
    public static Tencent tencent;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        tencent = Tencent.createInstance(QQ_APP_ID, this);
    }
}
