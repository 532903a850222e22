/*
 * Shows a help web page whose title is picked from the "type" extra and whose address is built
 * from a base URL read from a system property, with a fallback base when the property is unset.
 */
package com.selvolio.xunbao.ui.activity

import android.os.Bundle
import android.webkit.WebView
import com.selvolio.xunbao.R
import com.selvolio.xunbao.base.BaseActivity

class HelpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        // A missing extra counts as 0. Any value other than 0 or 1 gets the third title, yet the
        // raw value is still sent in the query.
        var type = intent.getIntExtra("type", 0)
        if (type == 0) {
            title = "客服帮助"
        } else if (type == 1) {
            title = "游戏规则"
        } else {
            title = "游戏简介"
        }
        findViewById<WebView>(R.id.web_view).loadUrl(System.getProperty("xunbao.api.url", "http://app.example/") + "index.php?c=api&m=help&type=" + type)
    }
}
