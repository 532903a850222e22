/*
 * Lets a user reset a forgotten password by phone. One click listener requests an SMS code and
 * runs a 60-tick countdown on the code button. The other checks the form and submits the phone,
 * code and new password. Both requests run on the IO scheduler and report back on the main thread.
 * The countdown's subscription is kept in a field so it can stop itself at tick 60 and be stopped
 * when the screen is destroyed. The code button's clickability is the shared lock for the whole
 * SMS flow.
 */
package com.selvolio.xunbao.ui.activity

import android.os.Bundle
import android.text.TextUtils
import com.selvolio.xunbao.R
import com.selvolio.xunbao.base.BaseActivity
import com.selvolio.xunbao.net.ApiManager
import com.selvolio.xunbao.net.retrofit.BaseObserver
import com.selvolio.xunbao.util.ToastUtils
import com.selvolio.xunbao.util.ValidateUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_forget_pass.*
import java.util.concurrent.TimeUnit

class ForgetPassActivity : BaseActivity() {
    // The countdown's interval, stopped when it ends or when this screen is destroyed.
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_pass)
        title = "忘记密码"

        // The phone is checked for emptiness before its format, so an empty field shows the
        // missing-number message rather than the format error.
        tv_code.setOnClickListener {
            if (TextUtils.isEmpty(et_phone.text)) {
                ToastUtils.show("请输入手机号")
                return@setOnClickListener
            }

            if (!ValidateUtils.isValidPhone(et_phone.text.toString())) {
                ToastUtils.show("手机号格式错误")
                return@setOnClickListener
            }
            sendVerifyCode(et_phone.text.toString())
        }

        // Checks run in a fixed order and stop at the first failure, so each tap shows at most one
        // message: phone present, phone format, code present, password present, password rule,
        // then both password fields equal.
        btn_register.setOnClickListener {
            if (TextUtils.isEmpty(et_phone.text)) {
                ToastUtils.show("请输入手机号")
                return@setOnClickListener
            }

            if (!ValidateUtils.isValidPhone(et_phone.text.toString())) {
                ToastUtils.show("手机号格式错误")
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(et_code.text)) {
                ToastUtils.show("请输入验证码")
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(et_pass.text)) {
                ToastUtils.show("请输入密码")
                return@setOnClickListener
            }

            if (!ValidateUtils.isValidPassword(et_pass.text.toString())) {
                ToastUtils.show("密码要求大于8位的数字和字母组合")
                return@setOnClickListener
            }

            if (et_pass.text.toString() != et_pass_again.text.toString()) {
                ToastUtils.show("密码不一致")
                return@setOnClickListener
            }

            resetPassword(et_phone.text.toString(), et_code.text.toString(), et_pass.text.toString())
        }
    }

    /**
     * On success the loading view is hidden and the screen closes. On error the base observer's
     * handling runs first, and the screen stays open with the form intact.
     */
    private fun resetPassword(mobile: String, verifyCode: String, newPass: String) {
        showLoading("")
        ApiManager.getInstance().forgotPassword(mobile, verifyCode, newPass)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<String>() {
                    override fun onHandleSuccess(result: String?) {
                        hideLoading()
                        finish()
                    }

                    override fun onHandleError(message: String?) {
                        super.onHandleError(message)
                        hideLoading()
                    }
                })
    }

    private fun sendVerifyCode(mobile: String) {
        // Locked before the request so repeated taps cannot send a second code while one is
        // pending or counting down. It is unlocked again when the server reports failure, when the
        // request fails or when the countdown ends.
        tv_code.isClickable = false

        // The first observeOn moves the server reply to the main thread before flatMap, which
        // touches tv_code and shows toasts. A successful reply is replaced by a ticking interval.
        // A failed reply re-enables the button, shows the server's message and becomes an empty
        // stream, so onNext never runs and nothing counts down.
        ApiManager.getInstance().sendSmsCode(mobile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { baseResult ->
                    if (baseResult.isSuccess) {
                        // Emits 0, 1, 2 and so on, one second apart, starting one second after the
                        // reply. RxJava's interval ticks on the computation scheduler by default,
                        // which is why a second observeOn follows the flatMap before the views are
                        // updated.
                        Observable.interval(1, TimeUnit.SECONDS)
                    } else {
                        tv_code.isClickable = true
                        ToastUtils.show(baseResult.msg)
                        Observable.empty<Long>()
                    }
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    // Shows 60 minus the tick. The first tick (0) shows 60s and tick 59 shows 1s.
                    // At tick 60 the text is computed as 0s and is at once replaced by the send
                    // label. The button is then unlocked and the interval disposed, so no further
                    // ticks arrive.
                    override fun onNext(t: Long) {
                        tv_code.text = (60 - t.toInt()).toString() + "s重新发送"

                        if (t.toInt() == 60) {
                            tv_code.text = "点击发送"
                            tv_code.isClickable = true
                            disposable?.dispose()
                        }
                    }

                    // Reached when the SMS request itself fails, not when the server answers with
                    // an unsuccessful result, which flatMap handles.
                    override fun onError(e: Throwable) {
                        tv_code.isClickable = true
                        ToastUtils.show("网络连接失败，请稍后重试")
                    }

                })

    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }
}
