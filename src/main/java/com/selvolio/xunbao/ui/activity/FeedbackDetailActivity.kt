package com.selvolio.xunbao.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.google.gson.m
import com.util.JsonUtils
import com.selvolio.xunbao.R
import com.selvolio.xunbao.base.BaseActivity
import com.selvolio.xunbao.bean.FeedbackData
import com.selvolio.xunbao.net.ApiManager
import com.selvolio.xunbao.net.retrofit.BaseObserver

class FeedbackDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback_detail)
        setTitle("相关问题详情")
        // The key matches the extra put by FeedbackActivity.
        val id: String = intent.getStringExtra("id")

        loadFeedbackDetail(id)
        // Loading is shown after the request starts, and both callbacks hide it.
        showLoading("")
    }


    private fun loadFeedbackDetail(id: String) {
        if (!TextUtils.isEmpty(id)) {
            val service: ApiManager = ApiManager.getInstance()
            service.getFeedbackDetails(id)
                    .b(a.a.g.a_2.b())
                    .a(a.a.a.b.a_2.a())
                    .a(object : BaseObserver() {

                        override fun onHandleSuccess(data: Any?) {
                            val infoData: m? = data as m?
                            handleDetail(infoData)
                        }

                        private fun handleDetail(infoData: m?) {
                            hideLoading()
                            if (infoData != null) {
                                // The "info" value is converted to a string and parsed with
                                // JsonUtils into an InfoBean.
                                val data = infoData.b("info").toString()
                                if (!TextUtils.isEmpty(data)) {
                                    val infoBean: FeedbackData.InfoBean =
                                            JsonUtils.fromJson(data, FeedbackData.InfoBean::class.java)
                                    // These view IDs match those in the list item.
                                    findViewById(R.id.tv_question).let { it as TextView;it.text = infoBean.content }
                                    findViewById(R.id.tv_answer).let { it as TextView;it.text = infoBean.reply }
                                    findViewById(R.id.tv_date).let { it as TextView;it.text = infoBean.createtime }
                                }
                            }
                        }

                        override fun onHandleError(message: String?) {
                            super.onHandleError(message)
                            hideLoading()
                        }
                    })
        }
    }
}
