/*
 * Holds the app's single WeChat API object and starts a WeChat login with it.
 */
package com.selvolio.xunbao.util;

import android.content.Intent;

import com.selvolio.xunbao.app.AppContext;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatHelper {

    public static final String APP_ID = "wx0000000000000000";

    private static IWXAPI api;

    /**
     * Synchronized so that concurrent first calls create and register only one instance; later
     * calls return that same instance.
     */
    public static synchronized IWXAPI getApi() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(AppContext.appContext, APP_ID, true);
            api.registerApp(APP_ID);
        }
        return api;
    }

    /**
     * The reply arrives at WXEntryActivity. When WeChat cannot be asked, LOGIN_FAIL is sent at
     * once so the login screen stops waiting.
     */
    public static void sendLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "xunbao_login";
        // sendReq returns false when the request cannot be handed to WeChat, such as when no
        // WeChat app is present.
        if (!getApi().sendReq(req)) {
            AppContext.appContext.sendBroadcast(new Intent("android.intent.action.LOGIN_FAIL"));
        }
    }
}
