/*
 * Registers a new account by phone number, SMS code and password. The code button checks the phone
 * and calls requestVerifyCode. When the send succeeds, that method starts a once-per-second
 * interval that drives a countdown label. It keeps the interval's Disposable in disposable, so the
 * countdown end or onDestroy can stop it. The register button checks all three fields before
 * doRegister submits them. On success the returned user is stored in UserManager, where
 * SetUserInfoActivity reads it, before that screen opens and this one finishes with RESULT_OK.
 */
package com.selvolio.xunbao.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.selvolio.xunbao.R
import com.selvolio.xunbao.base.BaseActivity
import com.selvolio.xunbao.bean.User
import com.selvolio.xunbao.manager.UserManager
import com.selvolio.xunbao.net.ApiManager
import com.selvolio.xunbao.net.retrofit.BaseObserver
import com.selvolio.xunbao.util.ToastUtils
import com.selvolio.xunbao.util.ValidateUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_register.*
import java.util.concurrent.TimeUnit

class RegisterActivity : BaseActivity() {
    // The countdown's interval, stopped when it ends or when this screen is destroyed.
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        setTitle("注册")
        tv_code.setOnClickListener(View.OnClickListener {
            if (TextUtils.isEmpty(et_phone.text)){
                ToastUtils.show("请输入手机号")
                return@OnClickListener
            }

            // The register button repeats these two phone checks, so each button validates on its
            // own.
            if (!ValidateUtils.isValidPhone(et_phone.text.toString())){
                ToastUtils.show("手机号格式错误")
                return@OnClickListener
            }
            requestVerifyCode()
        })

        btn_register.setOnClickListener(View.OnClickListener {
            if (TextUtils.isEmpty(et_phone.text)){
                ToastUtils.show("请输入手机号")
                return@OnClickListener
            }

            if (!ValidateUtils.isValidPhone(et_phone.text.toString())){
                ToastUtils.show("手机号格式错误")
                return@OnClickListener
            }
            if (TextUtils.isEmpty(et_code.text)){
                ToastUtils.show("请输入验证码")
                return@OnClickListener
            }
            if (TextUtils.isEmpty(et_pass.text)){
                ToastUtils.show("请输入密码")
                return@OnClickListener
            }

            // Emptiness is checked first, so an empty password gets its own message before the
            // format rule runs.
            if (!ValidateUtils.isValidPassword(et_pass.text.toString())){
                ToastUtils.show("密码要求大于8位的数字和字母组合")
                return@OnClickListener
            }

            doRegister()
        })
    }

    private fun doRegister() {
        // Sends the raw field text as typed; nothing is trimmed here.
        ApiManager.getInstance().addUserInfo(1,et_phone.text.toString(),et_code.text.toString(),et_pass.text.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Any>() {
                    override fun onHandleSuccess(result: Any) {
                        // The cast assumes the success payload is a User; any other type throws
                        // ClassCastException here.
                        saveUser(result as User)
                    }

                    private fun saveUser(user: User?) {
                        user?:return
                        // The user is stored before SetUserInfoActivity opens because that screen
                        // loads its fields from UserManager in onCreate. A null result skips all
                        // of this and leaves this screen open.
                        UserManager.getInstance(this@RegisterActivity).user = user
                        openActivity(SetUserInfoActivity::class.java)
                        // The result is set before finish so the caller receives RESULT_OK.
                        setResult(RESULT_OK)
                        finish()
                    }

                })
    }

    private fun requestVerifyCode() {
        // Disabled at once so repeated taps cannot send several codes while the request runs. The
        // failure branch, onError and the end of the countdown turn it back on.
        tv_code.isClickable = false
        ApiManager.getInstance().sendSmsCode(et_phone.text.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    if (it.isSuccess){
                        // interval emits 0, 1, 2 and so on, one per second, on a computation
                        // thread, hence the second observeOn below.
                        return@flatMap Observable.interval(1,TimeUnit.SECONDS)
                    }else{
                        tv_code.isClickable = true
                        ToastUtils.show(it.msg)
                        // An empty Observable completes at once, so onComplete runs and no
                        // countdown starts.
                        return@flatMap Observable.empty<Long>()
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    // 60-second countdown before the code can be requested again
                    override fun onNext(t: Long) {
                        // Worked example: t = 0 shows 60s and t = 59 shows 1s. At t = 60 the 0s
                        // text is replaced straight away by the send-again label.
                        tv_code.text = "${60 - t.toInt()}s重新发送"
                        if (t.toInt() == 60) {
                            tv_code.text = "点击发送"
                            tv_code.isClickable = true
                            // Disposing the stored interval ends the emissions; without it the
                            // label would keep counting into negative numbers.
                            disposable?.dispose()
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Kept so both the countdown end and onDestroy can cancel the chain.
                        disposable = d
                    }

                    override fun onError(e: Throwable) {
                        // Reached when the SMS request itself fails, so the button is re-enabled
                        // for another try.
                        tv_code.isClickable = true
                        ToastUtils.show("网络连接失败，请稍后重试")
                    }

                    override fun onComplete() {
                    }
                })


    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a running interval so it no longer updates views of a destroyed screen.
        disposable?.dispose()
    }
}
