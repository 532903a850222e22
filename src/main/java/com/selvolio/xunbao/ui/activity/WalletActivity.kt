/*
 * Shows the signed-in user's wallet balance and links to the recharge and withdraw screens. Each
 * time the screen resumes, the balance is fetched on an IO thread, written to the balance text on
 * the main thread, and stored back into the shared user object so that other screens reading
 * UserManager see the new amount.
 */
package com.selvolio.xunbao.ui.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.JsonObject
import com.selvolio.xunbao.R
import com.selvolio.xunbao.base.BaseActivity
import com.selvolio.xunbao.manager.UserManager
import com.selvolio.xunbao.net.ApiManager
import com.selvolio.xunbao.net.retrofit.BaseObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class WalletActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        title = "钱包"

        bindClicks()
    }

    /**
     * Refreshing here rather than in onCreate also updates the balance after returning from the
     * recharge or withdraw screen.
     */
    override fun onResume() {
        super.onResume()
        refreshBalance()
    }

    private fun bindClicks() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        findViewById<LinearLayout>(R.id.ll_recharge).setOnClickListener {
            openActivity(RechargeActivity::class.java)
        }

        findViewById<LinearLayout>(R.id.ll_withdraw).setOnClickListener {
            openActivity(WithdrawActivity::class.java)
        }
    }

    fun refreshBalance() {
        // With no signed-in user, nothing is requested and the balance text keeps whatever the
        // layout set.
        UserManager.getInstance(this).user?.let { user ->
            ApiManager.getInstance().getAccountBalance(user.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<Any>() {
                        public override fun onHandleSuccess(result: Any) {
                            handleResult(result as JsonObject)
                        }

                        protected fun handleResult(result: JsonObject) {
                            // The money field is read as a string and parsed, so "12.5" becomes
                            // 12.5f; text that is not a number throws a NumberFormatException.
                            user.money = result.get("money").asString.toString().toFloat()
                            findViewById<TextView>(R.id.tv_money).text = user.money.toString()
                            UserManager.getInstance(this@WalletActivity).user = user
                        }
                    })
        }

    }
}
