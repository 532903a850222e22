/*
 * Offers three ways to sign in: account and password through the API, a WeChat request whose
 * outcome arrives as a broadcast, and QQ through the Tencent SDK followed by a profile fetch and a
 * server call. The API and QQ paths store a returned user in UserManager and close the screen; the
 * WeChat path closes on the success broadcast. Two receivers are registered in initViews and
 * unregistered in onDestroy. onActivityResult hands results to the Tencent SDK and also closes
 * this screen when registration returns OK.
 */
package com.selvolio.xunbao.ui.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import com.tencent.connect.UserInfo
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.selvolio.xunbao.R
import com.selvolio.xunbao.app.AppContext
import com.selvolio.xunbao.base.BaseActivity
import com.selvolio.xunbao.bean.User
import com.selvolio.xunbao.manager.UserManager
import com.selvolio.xunbao.util.ToastUtils
import com.selvolio.xunbao.util.WechatHelper
import com.selvolio.xunbao.net.ApiManager
import com.selvolio.xunbao.net.retrofit.BaseObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject

class LoginActivity : BaseActivity() {
    /**
     * Both are created and registered in initViews, which onCreate always calls. They are lateinit
     * because onDestroy unregisters both and relies on that having happened.
     */
    lateinit var loginSuccessReceiver: LoginSuccessReceiver
    lateinit var loginFailReceiver: LoginFailReceiver
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        title = getString(R.string.login)
        initViews()
    }

    private fun initViews() {
        loginSuccessReceiver = LoginSuccessReceiver()
        // These actions let the WeChat login, started here with no callback, end the loading view:
        // the success action also closes the screen, and the fail action only hides loading.
        var filter = IntentFilter("android.intent.action.LOGIN_SUCCESS")
        registerReceiver(loginSuccessReceiver, filter)
        loginFailReceiver = LoginFailReceiver()
        filter = IntentFilter("android.intent.action.LOGIN_FAIL")
        registerReceiver(loginFailReceiver, filter)
        tv_forget_pass.setOnClickListener {
            openActivity(ForgetPassActivity::class.java)
        }

        tv_register.setOnClickListener {
            var intent=Intent(this,RegisterActivity::class.java)
            // Request code 1 is matched in onActivityResult, where RESULT_OK from registration
            // closes this screen too.
            startActivityForResult(intent,1)
        }

        btn_login.setOnClickListener {
            if (TextUtils.isEmpty(et_account.text)) {
                ToastUtils.show("请输入账号")
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(et_pass.text)) {
                ToastUtils.show("请输入密码")
                return@setOnClickListener
            }

            requestLogin(et_account.text.toString(), et_pass.text.toString())

        }

        iv_weixin.setOnClickListener {
            WechatHelper.sendLogin()
            // The loading view stays up until one of the two receivers fires.
            showLoading("")
        }

        iv_qq.setOnClickListener {
            // The SDK's result comes back through onActivityResult, which forwards it to a new
            // QqLoginListener.
            AppContext.tencent.login(this, "all", QqLoginListener())
        }

    }

    private fun requestLogin(username: String, password: String) {
        showLoading("登录中...")
        ApiManager.getInstance().login(username, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<User>() {
                    override fun onHandleSuccess(result: User?) {
                        onLoginSuccess(result)
                    }

                    private fun onLoginSuccess(result: User?) {
                        hideLoading()
                        // A null user hides loading but keeps the screen open, with no message
                        // from this observer.
                        if (result != null) {
                            UserManager.getInstance(this@LoginActivity).user = result
                            finish()
                        }
                    }

                    override fun onHandleError(message: String?) {
                        super.onHandleError(message)
                        hideLoading()
                    }
                })
    }

    private fun loginWithQq(userInfoJson: String, openId: String) {
        // The first argument holds the profile JSON from getUserInfo. Fields are read
        // with optString, so a missing key is sent as an empty string.
        var json = JSONObject(userInfoJson)
        // No loading view is shown on this path and no error override is given, so failures fall
        // to BaseObserver's own handling.
        ApiManager.getInstance().qqLogin(json.optString("nickname"), json.optString("gender"), json.optString("province"), json.optString("city"), json.optString("figureurl_qq_2"), openId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<User>() {
                    override fun onHandleSuccess(result: User?) {
                        onQqLoginSuccess(result)
                    }

                    private fun onQqLoginSuccess(result: User?) {
                        if (result != null) {
                            UserManager.getInstance(this@LoginActivity).user = result
                            finish()
                        }
                    }
                })
    }

    inner class LoginSuccessReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            hideLoading()
            finish()
        }

    }

    inner class LoginFailReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            hideLoading()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is offered to the SDK. The extra handleResultData call runs only for the
        // request and result code pair checked below.
        Tencent.onActivityResultData(requestCode, resultCode, data, QqLoginListener())

        if (requestCode == 10100 && resultCode == 11101) {
            Tencent.handleResultData(data, QqLoginListener())
        }

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    private inner class QqLoginListener : IUiListener {
        override fun onError(uiError: UiError) {
        }

        override fun onCancel() {
        }

        override fun onComplete(response: Any) {
            // The response is cast to JSONObject. getString throws if openid, access_token or
            // expires_in is missing, so the token is set only when all three are present.
            val openidString = (response as JSONObject).getString("openid")
            AppContext.tencent.setOpenId(openidString)
            AppContext.tencent.setAccessToken(response.getString("access_token"), response.getString("expires_in"))
            // The token must be set on the shared Tencent instance before UserInfo is built from
            // its qqToken. The profile callback passes the response's text and the captured openid
            // to loginWithQq.
            UserInfo(AppContext.appContext, AppContext.tencent.qqToken).getUserInfo(object : IUiListener {

                override fun onCancel() {

                }

                override fun onComplete(userInfo: Any?) {
                    loginWithQq(userInfo.toString(), openidString)
                }

                override fun onError(uiError: UiError?) {

                }

            })

        }
    }

    /**
     * Both receivers were registered against this activity in initViews, so they are unregistered
     * here when it goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(loginSuccessReceiver)
        unregisterReceiver(loginFailReceiver)
    }
}
