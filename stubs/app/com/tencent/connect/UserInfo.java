// Stand-in for the QQ SDK's profile call: answers a profile with empty fields for the token's openid.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Calls back synchronously; the QQ SDK answers asynchronously after a network request.
     */
    public void getUserInfo(IUiListener listener) {
        try {
            JSONObject profile = new JSONObject();
            for (String key : new String[]{"nickname", "gender", "province", "city", "figureurl_qq_2"}) {
                profile.put(key, "");
            }
            profile.put("openid", token.getOpenId());
            listener.onComplete(profile);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
        }
    }
}
