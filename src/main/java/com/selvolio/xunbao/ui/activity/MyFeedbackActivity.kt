/*
 * Lets a user type feedback and submits it with their user id. On success a toast is shown and the
 * screen closes; on failure it stays open with the text kept.
 */
package com.selvolio.xunbao.ui.activity

import android.os.Bundle
import android.text.TextUtils
import com.selvolio.xunbao.R
import com.selvolio.xunbao.base.BaseActivity
import com.selvolio.xunbao.manager.UserManager
import com.selvolio.xunbao.net.ApiManager
import com.selvolio.xunbao.net.retrofit.BaseObserver
import com.selvolio.xunbao.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_my_feedback.*

class MyFeedbackActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_feedback)

        setTitle("意见反馈")

        btn_submit.setOnClickListener {
            // Empty input only shows a toast, and nothing is sent.
            if (TextUtils.isEmpty(et_content.text)) ToastUtils.show("请输入反馈内容") else requestAddFeedback(et_content.text.toString())
        }
    }

    private fun requestAddFeedback(content: String) {
        showLoading("")
        // The id is read from UserManager at the moment of submitting and sent as a string.
        ApiManager.getInstance().addFeedback(UserManager.getInstance(this).userId.toString(), content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<String>() {
                    override fun onHandleSuccess(result: String?) {
                        hideLoading()
                        ToastUtils.show("提交成功")
                        // FeedbackActivity reloads its list in onResume.
                        finish()
                    }

                    override fun onHandleError(message: String?) {
                        super.onHandleError(message)
                        // The loading dialog closes after the base observer's own error handling;
                        // the screen stays open.
                        hideLoading()
                    }
                })
    }
}
