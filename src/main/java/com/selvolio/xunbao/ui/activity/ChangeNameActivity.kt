/*
 * Lets the current user change their nickname. initViews loads the user from UserManager, puts the
 * current nickname in the text field and wires the confirm button; without a user the button gets
 * no handler. Confirming sends the new nickname to editUserInfo and, on success, stores it in the
 * held user, hands that user to UserManager and closes the screen.
 */
package com.selvolio.xunbao.ui.activity

import android.os.Bundle
import android.text.TextUtils
import com.selvolio.xunbao.R
import com.selvolio.xunbao.base.BaseActivity
import com.selvolio.xunbao.bean.User
import com.selvolio.xunbao.manager.UserManager
import com.selvolio.xunbao.net.ApiManager
import com.selvolio.xunbao.net.retrofit.BaseObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.selvolio.xunbao.util.ToastUtils
import kotlinx.android.synthetic.main.activity_change_name.*

class ChangeNameActivity : BaseActivity() {

    // Set in initViews. If it is null, the confirm button stays without a handler.
    var user : User ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_name)

        setTitle("修改昵称")

        initViews()
    }

    private fun initViews() {
        user = UserManager.getInstance(this).user
        user?.apply{
            et_name.setText(this.nickname)
            et_name.setSelection(et_name.text.length)
            btn_confirm.setOnClickListener {
                // Only emptiness is checked, and the text is sent untrimmed, so a name made only
                // of spaces still goes to the server.
                if (TextUtils.isEmpty(et_name.text))  ToastUtils.show("请输入昵称") else requestNicknameChange(et_name.text.toString())
            }
        }
    }

    private fun requestNicknameChange(nickname : String){
        user?.apply {

            showLoading("")
            // Only the user id and nickname carry real values; the other arguments are passed as 0
            // and empty strings.
            ApiManager.getInstance().editUserInfo(this.id, nickname, 0, "", "","", "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<Any>() {

                        override fun onHandleSuccess(data: Any?) {
                            // The result string is cast but not used.
                            handleNicknameChanged(data as String?)
                        }

                        private fun handleNicknameChanged(result: String?) {
                            // The nickname is changed locally only after the server reports
                            // success, so a failed request leaves the user unchanged.
                            hideLoading();this@ChangeNameActivity.user!!.nickname = nickname;
                            UserManager.getInstance(this@ChangeNameActivity).user = this@ChangeNameActivity.user
                            ToastUtils.show("修改成功")
                            finish()
                        }

                        override fun onHandleError(message: String?) {
                            super.onHandleError(message)
                            hideLoading()
                        }
                    })

        }

    }

}
