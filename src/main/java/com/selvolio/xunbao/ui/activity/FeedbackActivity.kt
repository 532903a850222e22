/*
 * Lists the current user's feedback entries and their replies, building on BaseListActivity's
 * list, adapter and refresh handling. Loading happens in every onResume rather than in loadData,
 * which is empty, so the list reloads each time the screen comes back into view. The ll_feedback
 * view opens MyFeedbackActivity, and tapping a row opens FeedbackDetailActivity with that entry's
 * id. Each successful load replaces dataList completely and then calls updateList.
 */
package com.selvolio.xunbao.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selvolio.xunbao.R
import com.selvolio.xunbao.base.BaseListActivity
import com.selvolio.xunbao.base.ListAdapter
import com.selvolio.xunbao.bean.FeedbackData
import com.selvolio.xunbao.bean.User
import com.selvolio.xunbao.manager.UserManager
import com.selvolio.xunbao.net.ApiManager
import com.selvolio.xunbao.net.retrofit.BaseObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class FeedbackActivity : BaseListActivity<FeedbackData.InfoBean>() {

    override fun afterInit() {
        super.afterInit()
        setTitle("意见反馈")

        // ll_feedback is looked up in activity_feed_back, the layout that setContentView always
        // uses here.
        findViewById<View>(R.id.ll_feedback).setOnClickListener {
            openActivity(MyFeedbackActivity::class.java)
        }
    }

    /**
     * Empty; the list is loaded in onResume instead.
     */
    override fun loadData() {
    }

    override fun onResume() {
        super.onResume()
        loadFeedbacks()
    }

    override fun onCreateItemView(parent: ViewGroup?, viewType: Int): View {
        return layoutInflater.inflate(R.layout.item_list_feedback, parent, false)
    }

    override fun bindItemView(holder: ListAdapter.ViewHolder?, position: Int) {
        // A null holder returns without binding anything.
        holder?: return;
        holder.itemView.findViewById<TextView>(R.id.tv_question).text = dataList.get(position).content
        holder.itemView.findViewById<TextView>(R.id.tv_answer).apply {
            // A null or empty reply shows a waiting message instead of a blank answer.
            if (TextUtils.isEmpty(dataList.get(position).reply))  text = "客服正在认真思考，请耐心等待....."
            else text = dataList.get(position).reply }
        holder.itemView.findViewById<TextView>(R.id.tv_date).text = dataList.get(position).createtime
    }

    override fun onItemClick(holder: ListAdapter.ViewHolder?, position: Int) {
        val intent: Intent = Intent(this, FeedbackDetailActivity::class.java)
        // FeedbackDetailActivity reads this extra with getStringExtra("id").
        intent.putExtra("id", dataList.get(position).id)
        openActivity(intent)
    }

    /**
     * Ignores the layout id it is given and always uses activity_feed_back, whatever the base
     * class asks for.
     */
    override fun setContentView(layoutResId: Int) {
        super.setContentView(R.layout.activity_feed_back)

    }


    /**
     * 加载反馈信息
     */
    private fun loadFeedbacks() {
        val user: User? = UserManager.getInstance(this).user
        // Without a user no request is sent and the refresh indicator is never started.
        if (user != null) {
            setRefreshing(true)
            ApiManager.getInstance().getFeedback(user.id.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<Any>() {

                        override fun onHandleSuccess(data: Any?) {
                            handleFeedbacks(data as FeedbackData?)
                        }

                        private fun handleFeedbacks(infoData: FeedbackData?) {
                            // Both the success path and the error path end the refresh with the
                            // same false argument.
                            finishRefresh(false);
                            infoData?.apply {
                                // A null payload keeps the old rows. Otherwise the list is cleared
                                // and refilled from info, so reloads never duplicate entries.
                                dataList.clear(); dataList.addAll(this.info); updateList()};

                        }

                        override fun onHandleError(message: String?) {
                            super.onHandleError(message)
                            finishRefresh(false)
                        }
                    })
        }
    }

}
