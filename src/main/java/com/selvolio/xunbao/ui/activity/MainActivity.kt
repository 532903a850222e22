/*
 * Hosts the main tabs on top of BaseTabActivity, supplying fragment classes, titles and icons as
 * parallel arrays indexed by tab position. Before the base setup it clears the daily box count
 * once the stored day has passed. Switching to any tab other than the first requires login. Tab
 * changes update the title, the action bar and the hunt fragment's flipping. The back key first
 * cancels an active hunt navigation, then falls back to a press-twice-to-exit check.
 */
package com.selvolio.xunbao.ui.activity

import android.content.Intent
import android.os.Bundle
import com.joker.api.Permissions4M
import com.selvolio.xunbao.R
import com.selvolio.xunbao.manager.UserManager
import com.selvolio.xunbao.base.BaseTabActivity
import com.selvolio.xunbao.util.ToastUtils
import com.selvolio.xunbao.ui.fragment.PersonalCenterFragment
import com.selvolio.xunbao.ui.fragment.RecordFragment
import com.selvolio.xunbao.ui.fragment.TreasureHuntFragment
import java.util.Date

class MainActivity : BaseTabActivity() {

    /**
     * Time in milliseconds of the last back press that showed the exit toast, 0 until the first
     * such press.
     */
    private var lastBackPressTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the count is already reset before anything the base class
        // sets up there.
        resetDailyCounter()
        super.onCreate(savedInstanceState)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false)
        }
    }

    /**
     * Resets the box count to 0 when no time is stored (boxTime == 0) or when ToastUtils.isSameDay
     * reports the stored time and now as different days. Otherwise the count is kept.
     */
    fun resetDailyCounter() {
        val lastDate = UserManager.getInstance(this).boxTime
        if (lastDate == 0L) {
            UserManager.getInstance(this).setBoxCount(0)
            return
        }

        val now = Date(System.currentTimeMillis())
        val lastChangetime = Date(lastDate)
        ToastUtils.isSameDay(now, lastChangetime)
        if (!ToastUtils.isSameDay(now, lastChangetime)) {
            UserManager.getInstance(this).setBoxCount(0)
        }
    }

    /**
     * Position here is the tab index used everywhere else. onTabChanged casts fragments[0] to
     * TreasureHuntFragment and fragments[2] to PersonalCenterFragment, so a reorder must be
     * matched there and in the titles and icons.
     */
    override fun getFragmentClasses(): Array<Class<*>> = arrayOf(TreasureHuntFragment::class.java, RecordFragment::class.java, PersonalCenterFragment::class.java)

    override fun getTabTitles(): Array<String> = arrayOf(getString(R.string.tab_one), getString(R.string.tab_three), getString(R.string.tab_four))

    override fun getTabIcons(): IntArray = intArrayOf(R.drawable.tab_box, R.drawable.tab_record, R.drawable.tab_persional)

    override fun getTabTextColor(): Int = R.color.tab_text

    override fun getDefaultTab(): Int {
        return 0
    }

    /**
     * Returning before super keeps the current tab when checkLogin reports no login. Only tab 0
     * skips the check. The action bar is hidden only for tab 2.
     */
    override fun onTabSelected(index: Int) {
        if (index != 0) {
            if (!UserManager.checkLogin(this, true)) {
                return
            }
        }
        val actionBar = supportActionBar
        if (index == 2) {
            actionBar?.hide()
        } else {
            actionBar?.show()
        }
        super.onTabSelected(index)
    }

    override fun onTabChanged(index: Int) {
        super.onTabChanged(index)
        when (index) {
            0 -> title = getString(R.string.tab_one)
            1 -> title = getString(R.string.tab_three)
            2 -> {
                title = getString(R.string.tab_four)
                (fragments[2] as PersonalCenterFragment).refreshUserInfo()
            }
            3 -> {
                title = getString(R.string.tab_one)
                (fragments[3] as PersonalCenterFragment).refreshUserInfo()
            }
        }

        // Flipping runs only while the hunt tab is current and is turned off on every other tab.
        if (index == 0) {
            (fragments[0] as TreasureHuntFragment).setFlipping(true)
        } else {
            (fragments[0] as TreasureHuntFragment).setFlipping(false)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The hunt's retry after the location rationale asks through this activity.
        Permissions4M.onRequestPermissionsResult(this, requestCode, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * An active navigation on the hunt tab is reset and the press consumed. Otherwise only a
     * second press within 2000 ms exits. Presses at 10000 and 11500 exit, 1500 ms apart. Presses
     * at 10000 and 12500 show the toast again and restart the window.
     */
    override fun onBackPressed() {
        val fragment = currentFragment
        if (fragment is TreasureHuntFragment && fragment.isNavigating()) {
            fragment.resetState()
            return
        }

        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToast("再按一次返回键退出程序")
            lastBackPressTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
        }
    }
}
