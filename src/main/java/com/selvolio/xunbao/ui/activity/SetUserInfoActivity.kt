/*
 * Lets a signed-in user set nickname, gender and birthday, starting from the profile held by
 * UserManager. loadUserInfo copies that profile into the user, gender and birthday fields and into
 * the views. The gender bottom dialog and the date picker then update gender and birthday, while
 * the nickname is read straight from its field. The finish button checks all three, and
 * saveUserInfo sends them with the user's id. On success it writes them into user, saves it back
 * to UserManager and closes; the menu's jump item closes without saving.
 */
package com.selvolio.xunbao.ui.activity

import android.app.Dialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.bigkoo.pickerview.TimePickerView
import com.util.DateFormatter
import com.selvolio.xunbao.R
import com.selvolio.xunbao.base.BaseActivity
import com.selvolio.xunbao.bean.User
import com.selvolio.xunbao.manager.UserManager
import com.selvolio.xunbao.net.ApiManager
import com.selvolio.xunbao.net.retrofit.BaseObserver
import com.selvolio.xunbao.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_set_user_info.*
import java.util.Calendar
import java.util.Date

class SetUserInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_user_info)
        setTitle("设置用户资料")
        // Runs before the listeners are set, so gender and birthday already hold stored values
        // when finish is first tapped.
        loadUserInfo()

        setOnClickListeners()
    }

    private fun loadUserInfo() {
        UserManager.getInstance(this).user?.let {
            user = it
            // Only sex values 1 and 2 map to a label; any other value leaves tv_gender as laid
            // out, though gender still copies it below.
            if (user?.sex==1)
                tv_gender.text = "男"
            if (user?.sex==2)
                tv_gender.text = "女"
            // Seeding gender and birthday lets a user who already has them pass the finish checks
            // without reopening either picker; for example, stored sex 2 gives gender 2.
            gender = user!!.sex
            birthday = user!!.birthday
            tv_birthday.text = user!!.birthday
            et_nickname.setText(user!!.nickname)
        }
    }

    /**
     * Set only in loadUserInfo; it stays null when UserManager holds no user, and saveUserInfo
     * then returns without sending anything.
     */
    var user: User? = null
        private set

    private fun setOnClickListeners() {
        ll_gender.setOnClickListener(View.OnClickListener {
            openGenderDialog()
        })

        ll_birthday.setOnClickListener(View.OnClickListener {
            // The picker opens at the current date, not at any stored birthday.
            val beginDate = Calendar.getInstance()

            //时间选择器
            val pvTime = TimePickerView.Builder(this, object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View?) {//选中事件回调
                    // date.time is milliseconds since the epoch; the yyyy-MM-dd text goes to both
                    // the field and the label.
                    birthday = DateFormatter.formatTime("yyyy-MM-dd", date.time)
                    tv_birthday.text = birthday
                }
            })
                    .setType(booleanArrayOf(true, true, true, false, false, false))
                    .build()
            pvTime.setDate(beginDate)
            pvTime.show()
        })

        btn_finish.setOnClickListener(View.OnClickListener {
            if (TextUtils.isEmpty(et_nickname.text)){
                ToastUtils.show("请输入昵称")
                return@OnClickListener
            }

            // 0 means no gender chosen yet; only the dialog's buttons or a stored profile change
            // it.
            if (gender==0){
                ToastUtils.show("请选择性别")
                return@OnClickListener
            }

            if (TextUtils.isEmpty(birthday)){
                ToastUtils.show("请选择生日")
                return@OnClickListener
            }

            // Passes the current values; saveUserInfo's parameters shadow the fields of the same
            // name.
            saveUserInfo(et_nickname.text.toString(),gender,birthday)
        })
    }

    /**
     * Shared by loadUserInfo, the gender dialog, the date picker and the finish check.
     */
    var gender: Int = 0
    var birthday: String = ""
    private fun openGenderDialog() {
        // A new Dialog and view are built on every open, so highlights and listeners start fresh
        // each time.
        val dialog = Dialog(this, R.style.BottomDialogStyle)
        val v = layoutInflater.inflate(R.layout.dialog_choose_gender, null)
        val window = dialog.window
        window.setContentView(v)
        // 设置窗口的大小限制
        window.setGravity(Gravity.BOTTOM)
        // Width, height and gravity are set before dialog.show, so the sheet opens at full width
        // along the bottom.
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        // Together with MATCH_PARENT width and bottom gravity, this gives a full-width bottom sheet.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
        window.setWindowAnimations(R.style.BottomDialogAnim)

        dialog.show()

        // The first highlight follows the stored user's sex, not the gender field.
        UserManager.getInstance(this).user?.let {
            if (it.sex==1)
                v.findViewById<TextView>(R.id.tv_man).setTextColor(ContextCompat.getColor(this,R.color.colorAccent))
            if (it.sex==2)
                v.findViewById<TextView>(R.id.tv_woman).setTextColor(ContextCompat.getColor(this,R.color.colorAccent))
        }

        v.findViewById<TextView>(R.id.tv_man).setOnClickListener(View.OnClickListener {
            // Tapping a choice sets gender at once and swaps the highlight; tv_gender changes only
            // on confirm.
            gender = 1
            v.findViewById<TextView>(R.id.tv_man).setTextColor(ContextCompat.getColor(this,R.color.colorAccent))
            v.findViewById<TextView>(R.id.tv_woman).setTextColor(ContextCompat.getColor(this,R.color.colorPersionalCommonText))
        })

        v.findViewById<TextView>(R.id.tv_woman).setOnClickListener(View.OnClickListener {
            gender = 2
            v.findViewById<TextView>(R.id.tv_man).setTextColor(ContextCompat.getColor(this,R.color.colorPersionalCommonText))
            v.findViewById<TextView>(R.id.tv_woman).setTextColor(ContextCompat.getColor(this,R.color.colorAccent))
        })

        v.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(View.OnClickListener {
            // Confirm refuses to close while gender is still 0.
            if (gender==0){
                ToastUtils.show("请选择性别")
                return@OnClickListener
            }
            if (gender==1)
                tv_gender.text = "男"
            if (gender==2)
                tv_gender.text = "女"
            dialog.dismiss()
        })

        // Cancel only dismisses, so tv_gender keeps its previous label.
        v.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(DismissDialogListener(dialog))
    }

    private fun saveUserInfo(nickname: String,sex: Int,birthday: String) {
        // This early return guarantees the user!! reads below are non-null.
        user?:return
        // Every path must reach hideLoading: success through onUserInfoSaved, failure through
        // onHandleError.
        showLoading("")
        ApiManager.getInstance().editUserInfo(user!!.id,nickname,sex,"",birthday,"","")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Any>() {
                    override fun onHandleSuccess(result: Any) {
                        // The cast expects a String payload, which onUserInfoSaved does not
                        // otherwise use.
                        onUserInfoSaved(result as String)
                    }

                    override fun onHandleError(message: String) {
                        super.onHandleError(message)
                        hideLoading()
                    }

                    private fun onUserInfoSaved(result: String?) {
                        hideLoading()
                        // Mutates the same User object read from UserManager, then writes it back
                        // so later readers see the edit.
                        user!!.nickname = nickname
                        // Only 1 and 2 are copied into user.sex; any other value leaves the stored
                        // one.
                        if (sex==1){
                            user!!.sex = sex
                            tv_gender.text = "男"
                        }
                        if (sex==2){
                            user!!.sex = sex
                            tv_gender.text = "女"
                        }
                        if (!TextUtils.isEmpty(birthday)){
                            tv_birthday.text = birthday
                            user!!.birthday = birthday
                        }
                        UserManager.getInstance(this@SetUserInfoActivity).user = user
                        // The screen closes only after a successful save; on error it stays open
                        // for another try.
                        finish()
                    }

                })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_jump,menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The jump item closes without calling saveUserInfo, leaving the profile as stored.
        if (item?.itemId == R.id.menu_jump){
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
