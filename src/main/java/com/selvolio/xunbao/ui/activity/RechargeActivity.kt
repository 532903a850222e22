/*
 * Tops up the user's balance in two stages: an external payment through PayUtils, then a recharge
 * request to the server for the same amount. Tapping the WeChat Pay or Alipay row sets payType and
 * swaps the two check icons. The recharge button checks the method and the amount before pay
 * starts. Only the payment's success callback calls requestRecharge. A successful request writes
 * the new balance into the stored user, returns RESULT_OK to the caller and closes.
 */
package com.selvolio.xunbao.ui.activity

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import com.selvolio.xunbao.R
import com.selvolio.xunbao.base.BaseActivity
import com.selvolio.xunbao.manager.UserManager
import com.selvolio.xunbao.net.ApiManager
import com.selvolio.xunbao.net.retrofit.BaseObserver
import com.selvolio.xunbao.pay.PayUtils
import com.selvolio.xunbao.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_recharge.*

class RechargeActivity : BaseActivity() {

    /**
     * null until a row is chosen
     */
    var payType: PayUtils.PayType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)
        title = "充值"

        initViews()
    }

    private fun initViews() {
        ll_weixin.setOnClickListener {
            // Each row sets both icons, so exactly one shows as chosen at a time.
            iv_weixin.setImageResource(R.drawable.ic_choose_s)
            iv_alipay.setImageResource(R.drawable.ic_choose_n)
            payType = PayUtils.PayType.WECHATPAY
        }

        ll_ali.setOnClickListener {
            iv_weixin.setImageResource(R.drawable.ic_choose_n)
            iv_alipay.setImageResource(R.drawable.ic_choose_s)
            payType = PayUtils.PayType.ALIPAY
        }

        btn_recharge.setOnClickListener {
            // An amount that does not parse counts as 0 and is refused.
            val money = et_money.text.toString().toDoubleOrNull() ?: 0.0
            // The checks run in order, so with no method chosen that toast comes first even when
            // the amount is empty. Example: "abc" is not empty, parses to 0.0 and gets the
            // greater-than-zero message; "0.5" goes to pay.
            when {
                payType == null -> ToastUtils.show("请选择支付方式")
                TextUtils.isEmpty(et_money.text) -> ToastUtils.show("请输入充值金额")
                money <= 0 -> ToastUtils.show("充值金额必须大于0")
                else -> pay(payType!!, money)
            }
        }
    }

    private fun pay(type: PayUtils.PayType, money: Double) {
        // The loading dialog stays up from the payment until the recharge request ends.
        showLoading("")
        PayUtils.pay(this, type, null, "", money, object : PayUtils.PayCallback {
            override fun onSuccess(type: PayUtils.PayType) {
                requestRecharge(money)
            }

            // A failed payment never reaches the server: the dialog closes and the screen stays.
            override fun onFailure(type: PayUtils.PayType) {
                hideLoading()
                ToastUtils.show("支付失败")
            }
        })
    }

    private fun requestRecharge(money: Double) {
        // The amount sent is the same Double that was paid.
        ApiManager.getInstance().recharge(UserManager.getInstance(this).userId, money)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<String>() {
                    override fun onHandleSuccess(result: String?) {
                        hideLoading()
                        // The server answers the new balance, which is written into the stored user.
                        UserManager.getInstance(this@RechargeActivity).user?.let { user ->
                            user.money = result!!.toFloat()
                            UserManager.getInstance(this@RechargeActivity).user = user
                        }
                        // RESULT_OK is returned even when no stored user was found to update.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onHandleError(message: String?) {
                        super.onHandleError(message)
                        // This runs only after a successful payment; the dialog closes and the
                        // screen stays open.
                        hideLoading()
                    }
                })
    }
}
