/*
 * WeChat opens this activity with its replies. onCreate and onNewIntent both hand the intent to
 * the shared API, which calls onReq or onResp here. An auth reply with a code goes to login, which
 * trades the code for a User on the server, stores it and reports the outcome through endLogin.
 * Any other reply only closes the screen. Every path ends in finish.
 */
package com.selvolio.xunbao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selvolio.xunbao.bean.User;
import com.selvolio.xunbao.manager.UserManager;
import com.selvolio.xunbao.net.ApiManager;
import com.selvolio.xunbao.net.retrofit.BaseObserver;
import com.selvolio.xunbao.util.WechatHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Receives WeChat's replies to the login request and to shares. A login ends in the
 * LOGIN_SUCCESS or LOGIN_FAIL broadcast that LoginActivity listens for.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatHelper.getApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current when a running instance receives a new reply.
        setIntent(intent);
        WechatHelper.getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Replies that are not logins, such as share results, close without a broadcast.
        if (!(resp instanceof SendAuth.Resp)) {
            finish();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            login(((SendAuth.Resp) resp).code);
        } else {
            endLogin(false);
        }
    }

    private void login(String code) {
        ApiManager.getInstance().wechatLogin(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<User>() {
                    @Override
                    protected void onHandleSuccess(User user) {
                        // A successful call that brings no user still counts as a failed login,
                        // and nothing is stored.
                        if (user != null) {
                            UserManager.getInstance(WXEntryActivity.this).setUser(user);
                        }
                        endLogin(user != null);
                    }

                    @Override
                    public void onHandleError(String msg) {
                        super.onHandleError(msg);
                        endLogin(false);
                    }
                });
    }

    private void endLogin(boolean success) {
        // Every login outcome passes through here, so the login screen gets exactly one broadcast
        // per reply.
        sendBroadcast(new Intent(success ? "android.intent.action.LOGIN_SUCCESS" : "android.intent.action.LOGIN_FAIL"));
        finish();
    }
}
