/*
 * Shows one feedback entry with its question, reply and date. onCreate reads the id extra from the
 * launching intent and requests that entry's details. The reply's info object is turned back into
 * JSON text and parsed with JsonUtils into a FeedbackData.InfoBean, whose fields fill the three
 * text views.
 */
package com.selvolio.xunbao.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.google.gson.JsonObject
import com.util.JsonUtils
import com.selvolio.xunbao.R
import com.selvolio.xunbao.base.BaseActivity
import com.selvolio.xunbao.bean.FeedbackData
import com.selvolio.xunbao.net.ApiManager
import com.selvolio.xunbao.net.retrofit.BaseObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class FeedbackDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback_detail)
        setTitle("相关问题详情")
        val id: String = intent.getStringExtra("id")

        loadFeedbackDetail(id)
        // Callbacks come through the main-thread scheduler, so they run after this call and
        // hideLoading follows it.
        showLoading("")
    }


    private fun loadFeedbackDetail(id: String) {
        // An empty id sends no request.
        if (!TextUtils.isEmpty(id)) {
            ApiManager.getInstance().getFeedbackDetails(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<Any>() {

                        override fun onHandleSuccess(data: Any?) {
                            handleDetail(data as JsonObject?)
                        }

                        private fun handleDetail(infoData: JsonObject?) {
                            hideLoading()
                            if (infoData != null) {
                                // Takes the nested info object and uses its toString to get JSON
                                // text that JsonUtils can parse.
                                val data = infoData.getAsJsonObject("info").toString()
                                if (!TextUtils.isEmpty(data)) {
                                    val infoBean: FeedbackData.InfoBean =
                                            JsonUtils.fromJson(data, FeedbackData.InfoBean::class.java)
                                    // Text views are looked up each time a result arrives; this
                                    // layout keeps no view fields.
                                    findViewById<TextView>(R.id.tv_question).text = infoBean.content
                                    findViewById<TextView>(R.id.tv_answer).text = infoBean.reply
                                    findViewById<TextView>(R.id.tv_date).text = infoBean.createtime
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
