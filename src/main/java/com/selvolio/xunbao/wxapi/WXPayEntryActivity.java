/*
 * Reuses WXEntryActivity's intent handling but replaces onResp, so every reply goes to PayUtils
 * and the screen then closes.
 */
package com.selvolio.xunbao.wxapi;

import com.selvolio.xunbao.pay.PayUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Receives WeChat Pay's reply and hands it to PayUtils; the intent handling is WXEntryActivity's.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        PayUtils.onWechatPayResp(resp);
        finish();
    }
}
