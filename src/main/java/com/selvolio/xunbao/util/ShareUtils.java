/*
 * Sends a title, summary and link to WeChat, QQ or Qzone. A WeChat share builds a webpage message
 * and goes through the single API object from WechatHelper. QQ and Qzone shares put the same four
 * values into one Bundle and hand it to the Tencent instance kept in AppContext, and the caller's
 * listener receives the outcome.
 */
package com.selvolio.xunbao.util;

import android.app.Activity;
import android.os.Bundle;

import com.selvolio.xunbao.app.AppContext;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;

public class ShareUtils {

    /**
     * Shares a web page to a WeChat chat, or to the timeline when toTimeline is true. The message
     * goes without a thumbnail, so imageUrl is not fetched.
     */
    public static void shareToWechat(String title, String summary, String url, String imageUrl, boolean toTimeline) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = summary;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp gives each request its own transaction string, so replies can
        // be told apart.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // When toTimeline is false the message goes to a single chat.
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        WechatHelper.getApi().sendReq(req);
    }

    public static void shareToQq(Activity activity, String title, String summary, String url, String imageUrl, IUiListener listener) {
        AppContext.tencent.shareToQQ(activity, shareParams(title, summary, url, imageUrl), listener);
    }

    public static void shareToQzone(Activity activity, String title, String summary, String url, String imageUrl, IUiListener listener) {
        AppContext.tencent.shareToQzone(activity, shareParams(title, summary, url, imageUrl), listener);
    }

    /**
     * Both QQ targets share these exact keys: targetUrl is the link the share opens, and imageUrl
     * is passed on unchanged.
     */
    private static Bundle shareParams(String title, String summary, String url, String imageUrl) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imageUrl);
        return params;
    }
}
