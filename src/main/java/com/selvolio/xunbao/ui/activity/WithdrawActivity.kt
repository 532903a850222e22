/*
 * Lets the signed-in user request a withdrawal of part of their balance to a chosen account type.
 * Tapping a method row sets withdrawType and the selection icons. The submit button validates the
 * inputs and fills a WithdrawDialog, and confirming that dialog sends the request. The request
 * runs on an IO thread behind a loading indicator, and success closes the screen. The user object
 * is read once in initViews, so the balance shown and checked is the one UserManager held at that
 * moment.
 */
package com.selvolio.xunbao.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.selvolio.xunbao.R
import com.selvolio.xunbao.base.BaseActivity
import com.selvolio.xunbao.bean.User
import com.selvolio.xunbao.util.ToastUtils
import com.selvolio.xunbao.manager.UserManager
import com.selvolio.xunbao.net.ApiManager
import com.selvolio.xunbao.net.retrofit.BaseObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.selvolio.xunbao.ui.wedget.WithdrawDialog

class WithdrawActivity : BaseActivity() {

    var user: User? = null
    /**
     * Created at the start of initViews, before bindListeners attaches its confirm listener to it.
     */
    lateinit var withdrawDialog: WithdrawDialog
    /**
     * 0：未选择  2：微信  3：支付宝
     */
    var withdrawType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        setTitle(R.string.withdraw)

        initViews()
    }

    private fun initViews() {
        withdrawDialog = WithdrawDialog(this)
        user = UserManager.getInstance(this).user
        // Without a signed-in user, no listener is bound and every control stays inert; the user!!
        // calls inside the listeners rely on this.
        user?.let {
            // money is a Float, so a balance of 50 shows as 50.0.
            findViewById<TextView>(R.id.text_balance).text = "余额￥" + user!!.money
            bindListeners()
        }

    }

    private fun bindListeners() {

        findViewById<TextView>(R.id.text_all_withdraw).setOnClickListener {
            // Fills in the whole balance, e.g. "50.0". This passes validation because the
            // over-balance check rejects only amounts greater than the balance.
            findViewById<EditText>(R.id.et_money).setText(user!!.money.toString())
        }

        findViewById<LinearLayout>(R.id.ll_weixin).setOnClickListener {
            // Exactly one of the two icons shows as selected, and the account label follows the
            // chosen method.
            findViewById<ImageView>(R.id.iv_weixin).setImageResource(R.drawable.ic_choose_s)
            findViewById<ImageView>(R.id.iv_alipay).setImageResource(R.drawable.ic_choose_n)
            withdrawType = 2
            findViewById<TextView>(R.id.tv_address).text = "微信账户"
        }

        findViewById<LinearLayout>(R.id.ll_ali).setOnClickListener {
            findViewById<ImageView>(R.id.iv_weixin).setImageResource(R.drawable.ic_choose_n)
            findViewById<ImageView>(R.id.iv_alipay).setImageResource(R.drawable.ic_choose_s)
            withdrawType = 3
            findViewById<TextView>(R.id.tv_address).text = "支付宝账号"
        }

        findViewById<Button>(R.id.btn_withdraw).setOnClickListener {

            // Checks run in order and stop at the first failure: type, account, amount present,
            // amount within balance, then at least 10. With balance 50, entering 60 reports over
            // balance and entering 5 reports below the minimum. An amount that is not a number counts
            // as 0.
            when {
                withdrawType == 0 -> ToastUtils.show("请选择提现方式")
                TextUtils.isEmpty(findViewById<EditText>(R.id.et_address).text) -> ToastUtils.show("请输入提现地址")
                TextUtils.isEmpty(findViewById<EditText>(R.id.et_money).text) -> ToastUtils.show("请输入提现金额")
                (findViewById<EditText>(R.id.et_money).text.toString().toFloatOrNull() ?: 0f) > user!!.money -> ToastUtils.show("输入金额超过余额")
                (findViewById<EditText>(R.id.et_money).text.toString().toFloatOrNull() ?: 0f) < 10 -> ToastUtils.show("最低提现10元")
                else ->{
                    withdrawDialog.setMoney(findViewById<EditText>(R.id.et_money).text.toString())
                    withdrawDialog.setAccount(findViewById<EditText>(R.id.et_address).text.toString())
                    withdrawDialog.show()
                }
            }
        }

        // The amount and account are read from the fields when the dialog is confirmed, so the
        // request carries the fields' current text.
        withdrawDialog.setConfirmListener {
            requestWithdraw(user!!.id.toString(), findViewById<EditText>(R.id.et_money).text.toString(), withdrawType, findViewById<EditText>(R.id.et_address).text.toString())
        }

    }

    private fun requestWithdraw(userId: String, money: String, type: Int, address: String) {
        // Both the success and error callbacks below hide this indicator.
        showLoading("正在提现...")
        ApiManager.getInstance().withdraw(userId, money, type, address)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Any>() {
                    public override fun onHandleSuccess(result: Any) {
                        // A successful response is expected to carry a String; any other type
                        // fails the cast.
                        handleSuccess(result as String)
                    }

                    protected fun handleSuccess(data: String?) {
                        hideLoading()
                        ToastUtils.show("提现成功等待审核")
                        // Closing returns to the previous screen; if that is WalletActivity, its
                        // onResume reloads the balance.
                        finish()
                    }

                    override fun onHandleError(message: String?) {
                        super.onHandleError(message)
                        hideLoading()
                    }
                })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_withdraw, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the record item is handled here; the call still falls through to super for every
        // item.
        if (item != null && item.itemId == R.id.menu_record) {
            openActivity(WithdrawRecordActivity::class.java)
        }
        return super.onOptionsItemSelected(item)
    }

}
