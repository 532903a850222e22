/*
 * Shows and submits the current user's identity certification: name, ID number and mobile number.
 * In onCreate the user is read from UserManager and, if present, the stored certification is
 * requested. The reply, delivered on the main thread, fills the three fields and copies type,
 * name, mobile and card onto the held user. The certification type decides whether the name and ID
 * fields stay editable and whether the submit button gets a click handler. A valid submit calls
 * certify; on success the values are written back to the user, the user is handed to UserManager
 * and the screen closes.
 */
package com.selvolio.xunbao.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.google.gson.JsonObject
import com.selvolio.xunbao.R
import com.selvolio.xunbao.base.BaseActivity
import com.selvolio.xunbao.bean.CertificationInfo
import com.selvolio.xunbao.bean.User
import com.selvolio.xunbao.manager.UserManager
import com.selvolio.xunbao.net.ApiManager
import com.selvolio.xunbao.net.retrofit.BaseObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.selvolio.xunbao.util.ToastUtils
import com.selvolio.xunbao.util.ValidateUtils

class CertificationInfoActivity : BaseActivity() {
    private var etName: EditText? = null
    private var etId: EditText? = null
    private var etMobile: EditText? = null
    private var btnSubmit: Button? = null
    /**
     * Read in onCreate. When it is null nothing is loaded or submitted; showCertificationInfo and
     * a successful submit both change its fields in place.
     */
    private var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_certification_info)
        setTitle(getString(R.string.my_certification_info))
        // initViews has to run before any load result arrives, because showCertificationInfo
        // dereferences the view fields with !!.
        initViews()
        user = UserManager.getInstance(this).user
        // Without a user no request is sent, so the fields stay empty and the button never gets a
        // click handler.
        if (user != null) {
            loadCertificationInfo(user!!.getId())
        }
    }

    /***
     * 初始化控件
     */
    private fun initViews() {
        etId = findViewById(R.id.edit_id)
        etName = findViewById(R.id.edit_name)
        etMobile = findViewById(R.id.edit_mobile)
        btnSubmit = findViewById(R.id.btn_submit)
    }

    /***
     * 显示认证信息/操作界面
     * @param certificationInfo
     */
    fun showCertificationInfo(certificationInfo: CertificationInfo) {
        // The click handler checks the user's type to choose what to submit, so it uses the type
        // copied in here.
        if (this.user != null) {
            this.user!!.setType(certificationInfo.getType())
            this.user!!.setName(certificationInfo.getName())
            this.user!!.setMobile(certificationInfo.getMobile())
            this.user!!.setCard(certificationInfo.getCard())
        }
        // Type 1 greys out the button and locks the name and ID fields, and the check further down
        // attaches no click handler, so the button does nothing.
        if (certificationInfo.getType() == 1) { //认证中
            btnSubmit!!.setText("认证中")
            btnSubmit!!.setBackground(getDrawable(R.drawable.bg_btn_gray))
            etName!!.setFocusableInTouchMode(false)
            etName!!.setFocusable(false)
            etId!!.setFocusableInTouchMode(false)
            etId!!.setFocusable(false)
        } else if (certificationInfo.getType() == 2) {
            etName!!.setFocusableInTouchMode(false)
            etName!!.setFocusable(false)
            etId!!.setFocusableInTouchMode(false)
            etId!!.setFocusable(false)
        }
        etName!!.setText(certificationInfo.getName())
        etMobile!!.setText(certificationInfo.getMobile())
        etId!!.setText(certificationInfo.getCard())
        // Moves each cursor to the end of its text.
        etName!!.setSelection(etName!!.getText().length)
        etMobile!!.setSelection(etMobile!!.getText().length)
        etId!!.setSelection(etId!!.getText().length)
        // setOnClickListener replaces any earlier handler, so loading again does not stack
        // handlers.
        if (certificationInfo.getType() != 1) {
            //审核中不做处理
            btnSubmit!!.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {
                    // Checks run in the order name, ID, mobile and stop at the first failure; for
                    // example, with both name and ID empty only the name toast appears.
                    val name = etName!!.getText().toString().trim()
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.show("姓名不能为空")
                        return
                    }
                    val id = etId!!.getText().toString().trim()
                    if (TextUtils.isEmpty(id)) {
                        ToastUtils.show("身份证号不能为空")
                        return
                    }
                    val mobile = etMobile!!.getText().toString().trim()
                    // Reads and trims the mobile field again, which gives the same result as
                    // testing mobile.
                    if (TextUtils.isEmpty(etMobile!!.getText()
                                    .toString().trim())
                    ) {
                        ToastUtils.show("手机号不能为空")
                        return
                    }
                    // The format check is left to ValidateUtils.isValidPhone; only a number that
                    // passes reaches the request.
                    if (!ValidateUtils.isValidPhone(mobile)) {
                        showToast("手机号无效")
                        return
                    }
                    // With no user the click ends here after validation and sends nothing.
                    if (this@CertificationInfoActivity.user != null) {
                        // The submitted type follows the user's current type: 0 sends 1, and any
                        // other value, such as 2, sends 2.
                        if (this@CertificationInfoActivity.user!!.getType() == 0) {
                            submitCertification(
                                    this@CertificationInfoActivity.user!!.getId(),
                                    name, id, mobile, 1
                            )
                        } else {
                            submitCertification(
                                    this@CertificationInfoActivity.user!!.getId(),
                                    name, id, mobile, 2
                            )
                        }
                    }
                }
            })
        }
    }

    /***
     * 加载用户的认证信息
     * @param userId
     */
    private fun loadCertificationInfo(userId: Int) {
        // This indicator is hidden in both the success and the error callback.
        showLoading("")
        // The request runs on the io scheduler and the callbacks on the Android main thread, so
        // they can touch the views.
        ApiManager.getInstance().getCertInfo(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Any>() {
                    override fun onHandleSuccess(data: Any?) {
                        // Casts the untyped payload to CertificationInfo; a null payload stays
                        // null.
                        handleCertificationInfo(data as CertificationInfo?)
                    }

                    override fun onHandleError(message: String?) {
                        super.onHandleError(message)
                        hideLoading()
                    }

                    private fun handleCertificationInfo(certificationInfo: CertificationInfo?) {
                        hideLoading()
                        Log.i("test", certificationInfo.toString())
                        // A null payload only hides the indicator, leaving the fields empty and
                        // the button without a handler.
                        if (certificationInfo != null) {
                            showCertificationInfo(certificationInfo)
                        }
                    }
                })
    }

    /***
     * 提交认证信息
     * @param userId
     * @param name
     * @param id
     * @param mobile
     * @param type
     */
    private fun submitCertification(
            userId: Int,
            name: String,
            id: String,
            mobile: String,
            type: Int
    ) {
        showLoading("正在认证...")
        ApiManager.getInstance().certify(userId, name, id, mobile, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Any>() {
                    override fun onHandleSuccess(data: Any?) {
                        // The reply is cast but never read; only the fact that the call succeeded
                        // matters.
                        handleCertifySuccess(data as JsonObject?)
                    }

                    override fun onHandleError(message: String) {
                        super.onHandleError(message)
                        hideLoading()
                    }

                    private fun handleCertifySuccess(json: JsonObject?) {
                        hideLoading()
                        showToast("验证成功")
                        // Writes the captured arguments, not the current field text. The user's
                        // type is not changed here.
                        user!!.card = id
                        user!!.name = name
                        user!!.mobile = mobile
                        // Hands the updated user to UserManager before the screen closes.
                        UserManager.getInstance(hostActivity).user = user
                        finish()
                    }

                })
    }
}
