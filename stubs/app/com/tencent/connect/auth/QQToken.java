// Stand-in for the QQ SDK's token: the openid and access token of the signed-in QQ user.
package com.tencent.connect.auth;

/**
 * Unlike the SDK's token, keeps no expiry.
 */
public class QQToken {
    private String openId;
    private String accessToken;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
