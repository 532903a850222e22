/*
 * Edits one text field of the stored user and saves it on the server: the personal statement or
 * the contact address, chosen by the "type" extra. onCreate reads the type, sets the title and
 * calls initViews, which fills the input from the stored user. The confirm button sends the new
 * text through requestModify. Only after the server reports success is the same User object
 * changed, written back through UserManager and the screen closed.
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
import com.selvolio.xunbao.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_modify_user_info.*

class ModifyUserInfoActivity : BaseActivity() {

    /**
     * 1：个人说明  2：联系地址
     */
    var type: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_user_info)
        // A missing extra means 1, and every value except 2 is handled as the personal statement.
        type = intent.getIntExtra("type", 1)
        title = if (type == 2) "修改联系地址" else "修改个人说明"

        initViews()
    }

    private fun initViews() {
        // Without a stored user the field stays empty and the button gets no listener.
        val user = UserManager.getInstance(this).user ?: return
        et_content.setText(if (type == 2) user.address else user.explain)
        // Puts the cursor after the prefilled text.
        et_content.setSelection(et_content.text.length)
        btn_confirm.setOnClickListener {
            // Empty input only shows a toast, and no request is made.
            if (TextUtils.isEmpty(et_content.text)) ToastUtils.show("请输入内容") else requestModify(user, et_content.text.toString())
        }
    }

    private fun requestModify(user: User, text: String) {
        showLoading("")
        // Only the edited field is sent: the statement as explain, the address as address.
        ApiManager.getInstance().editUserInfo(user.id, "", 0, "", "", if (type == 2) "" else text, if (type == 2) text else "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<String>() {
                    override fun onHandleSuccess(result: String?) {
                        hideLoading()
                        // The local copy changes only on success, so a failed request leaves the
                        // stored user as it was.
                        if (type == 2) user.address = text else user.explain = text
                        UserManager.getInstance(this@ModifyUserInfoActivity).user = user
                        ToastUtils.show("修改成功")
                        // SettingActivity shows the new value in onResume.
                        finish()
                    }

                    override fun onHandleError(message: String?) {
                        super.onHandleError(message)
                        // On failure the base handler runs first, then the dialog closes; the
                        // screen stays open with the typed text for another try.
                        hideLoading()
                    }
                })
    }
}
