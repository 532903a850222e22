/*
 * Lists the signed-in user's withdrawal records through the hooks of BaseListActivity. afterInit
 * sets the title, loadData starts the fetch, and onCreateItemView and bindItemView build and fill
 * each row from dataList. Records are requested on an IO thread and handled on the main thread. A
 * non-empty result is appended to dataList before updateList redraws; an empty result swaps the
 * list for a reminder text.
 */
package com.selvolio.xunbao.ui.activity

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.selvolio.xunbao.R
import com.selvolio.xunbao.base.BaseListActivity
import com.selvolio.xunbao.base.ListAdapter
import com.selvolio.xunbao.bean.WithDrawRecord
import com.selvolio.xunbao.manager.UserManager
import com.selvolio.xunbao.net.ApiManager
import com.selvolio.xunbao.net.retrofit.BaseObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class WithdrawRecordActivity : BaseListActivity<WithDrawRecord.ResultBean>() {


    public override fun afterInit() {
        super.afterInit()

        title = "提现记录"
    }

    public override fun loadData() {
        loadRecords()
    }

    public override fun onCreateItemView(parent: ViewGroup?, viewType: Int): View {
        return layoutInflater.inflate(
                R.layout.item_list_withdraw_record, parent, false)
    }

    public override fun bindItemView(holder: ListAdapter.ViewHolder?, position: Int) {
        // Each row shows the record's name, price and createtime as given, with no formatting.
        holder!!.itemView.findViewById<TextView>(R.id.tv_address).text = dataList[position].name
        holder.itemView.findViewById<TextView>(R.id.tv_money).text = dataList[position].price
        holder.itemView.findViewById<TextView>(R.id.tv_date).text = dataList[position].createtime
    }

    /**
     * Empty override: nothing is released when a row is recycled.
     */
    override fun onViewRecycled(holder: ListAdapter.ViewHolder?, position: Int) {

    }

    // 固定使用提现记录布局，忽略传入的布局
    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.activity_withdraw_record)

    }


    private fun loadRecords() {
        val user = UserManager.getInstance(this).user
        // With no signed-in user, no request is made and the list stays as it was.
        user?.let {
            ApiManager.getInstance().getWithdrawRecords(user.id.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<Any>() {
                        public override fun onHandleSuccess(result: Any) {
                            handleRecord(result as WithDrawRecord)
                        }

                        protected fun handleRecord(data: WithDrawRecord?) {
                            data?.let {
                                // An empty result only toggles visibility and leaves dataList
                                // untouched.
                                if (data.result.isEmpty()) {
                                    findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                                    findViewById<TextView>(R.id.tv_remind).visibility = View.VISIBLE

                                } else {
                                    // Records are appended rather than replacing earlier entries,
                                    // so dataList keeps anything already in it.
                                    dataList.addAll(data.result)
                                    findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_remind).visibility = View.GONE
                                }
                            }

                            // Runs even when data is null, so every successful response triggers a
                            // list refresh.
                            updateList()
                        }
                    })
        }

    }
}
