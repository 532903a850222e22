/*
 * Declares the server endpoints as a Retrofit interface, each one a path on index.php chosen by
 * its c and m query values. The paths have no leading slash, so they resolve against the base URL
 * that ApiManager gives the builder. Almost every call is a form-encoded POST whose fields come
 * straight from the map ApiManager builds. getFeedbackDetails is a GET that puts its map into the
 * URL query instead, and two GETs take no input.
 */
package com.selvolio.xunbao.net.api;

import io.reactivex.Observable;

import com.google.gson.JsonObject;
import com.selvolio.xunbao.bean.Ad;
import com.selvolio.xunbao.bean.BoxLocation;
import com.selvolio.xunbao.bean.CertificationInfo;
import com.selvolio.xunbao.bean.FeedbackData;
import com.selvolio.xunbao.bean.HttpResult;
import com.selvolio.xunbao.bean.OpenBoxResult;
import com.selvolio.xunbao.bean.Record;
import com.selvolio.xunbao.bean.ShareInfo;
import com.selvolio.xunbao.bean.User;
import com.selvolio.xunbao.bean.WithDrawRecord;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each method returns an Observable of HttpResult wrapping the body type it names. These methods
 * are only ever called through ApiManager, which supplies the maps. With FieldMap every map entry
 * becomes one form field, and with QueryMap one query parameter.
 */
public interface ApiService {

    //显示盒子在地图上
    @FormUrlEncoded
    @POST("index.php?c=api&m=box_make")
    Observable<HttpResult<ArrayList<BoxLocation>>> getBoxLocations(@FieldMap Map<String, String> options);

    //开启盒子
    @FormUrlEncoded
    @POST("index.php?c=Api&m=turn_on_box")
    Observable<HttpResult<ArrayList<BoxLocation>>> turnOnBox(@FieldMap Map<String, String> options);

    //请求用户认证
    @FormUrlEncoded
    @POST("index.php?c=api&m=cert")
    Observable<HttpResult<JsonObject>> certify(@FieldMap Map<String, String> options);

    //开宝箱
    @FormUrlEncoded
    @POST("index.php?c=Api&m=open_box_one")
    Observable<HttpResult<OpenBoxResult>> openBox(@FieldMap Map<String, String> options);

    //微信登录
    @FormUrlEncoded
    @POST("index.php?c=wechatLogin&m=wechatLogin")
    Observable<HttpResult<User>> wechatLogin(@FieldMap Map<String, String> options);

    //认证信息
    @FormUrlEncoded
    @POST("index.php?c=api&m=cert_info")
    Observable<HttpResult<CertificationInfo>> getCertInfo(@FieldMap Map<String, String> options);

    //账户余额
    @FormUrlEncoded
    @POST("index.php?c=api&m=account_balance")
    Observable<HttpResult<JsonObject>> getAccountBalance(@FieldMap Map<String, String> options);

    //寻宝记录
    @FormUrlEncoded
    @POST("index.php?c=api&m=treasure_hunt")
    Observable<HttpResult<List<Record>>> getTreasureHuntRecords(@FieldMap Map<String, String> options);

    //更换头像
    @FormUrlEncoded
    @POST("index.php?c=Api&m=changeHeadImg")
    Observable<HttpResult<String>> changeHeadImg(@FieldMap Map<String, String> options);

    //支付宝支付
    @FormUrlEncoded
    @POST("index.php?c=Alipay&m=pay")
    Observable<HttpResult<String>> alipayPay(@FieldMap Map<String, String> options);

    //支付宝支付return url
    @FormUrlEncoded
    @POST("index.php?c=Alipay&m=return_url")
    Observable<HttpResult<String>> alipayReturn(@FieldMap Map<String, String> options);

    //充值
    @FormUrlEncoded
    @POST("index.php?c=Api&m=recharge")
    Observable<HttpResult<String>> recharge(@FieldMap Map<String, String> options);

    //微信支付
    @FormUrlEncoded
    @POST("index.php?c=Wxpay&m=pay")
    Observable<HttpResult<JsonObject>> wxPay(@FieldMap Map<String, String> options);

    //微信支付return url
    @FormUrlEncoded
    @POST("index.php?c=Wxpay&m=wx_return_url")
    Observable<HttpResult<String>> wxPayReturn(@FieldMap Map<String, String> options);

    //提现
    @FormUrlEncoded
    @POST("index.php?c=api&m=withdrawals")
    Observable<HttpResult<String>> withdraw(@FieldMap Map<String, String> options);

    //提现记录
    @FormUrlEncoded
    @POST("index.php?c=api&m=presentrecord")
    Observable<HttpResult<WithDrawRecord>> getWithdrawRecords(@FieldMap Map<String, String> options);

    //查看问题反馈
    @FormUrlEncoded
    @POST("index.php?c=api&m=feedback")
    Observable<HttpResult<FeedbackData>> getFeedback(@FieldMap Map<String, String> options);

    //问题反馈详情
    @GET("index.php?c=api&m=feedback_details")
    Observable<HttpResult<JsonObject>> getFeedbackDetails(@QueryMap Map<String, String> options);

    //问题反馈点赞
    @FormUrlEncoded
    @POST("index.php?c=api&m=feedback_like")
    Observable<HttpResult<FeedbackData>> likeFeedback(@FieldMap Map<String, String> options);

    //编辑用户资料
    @FormUrlEncoded
    @POST("index.php?c=api&m=user_edit_info")
    Observable<HttpResult<String>> editUserInfo(@FieldMap Map<String, String> options);

    //添加用户问题反馈
    @FormUrlEncoded
    @POST("index.php?c=api&m=feedback_add")
    Observable<HttpResult<String>> addFeedback(@FieldMap Map<String, String> options);

    //添加用户信息
    @FormUrlEncoded
    @POST("index.php?c=api&m=user_add_info")
    Observable<HttpResult<User>> addUserInfo(@FieldMap Map<String, String> options);

    //登录
    @FormUrlEncoded
    @POST("index.php?c=api&m=user_login")
    Observable<HttpResult<User>> login(@FieldMap Map<String, String> options);

    //发送短信验证码
    @FormUrlEncoded
    @POST("index.php?c=Sms&m=sendRandomCode")
    Observable<HttpResult<String>> sendSmsCode(@FieldMap Map<String, String> options);

    //qq登录
    @FormUrlEncoded
    @POST("index.php?c=Api&m=QqLogin")
    Observable<HttpResult<User>> qqLogin(@FieldMap Map<String, String> options);

    //忘记密码
    @FormUrlEncoded
    @POST("index.php?c=Api&m=forgotPassword")
    Observable<HttpResult<String>> forgotPassword(@FieldMap Map<String, String> options);

    /**
     * Has no map parameter, so nothing, not even the token, is sent beyond the fixed c and m
     * values. As a GET, its response can be stored in ApiManager's OkHttp cache when the server's
     * headers allow it, which never happens for the POST endpoints.
     */
    @GET("index.php?c=api&m=focus_font")
    Observable<HttpResult<List<Ad>>> getFocusAds();

    /**
     * Like getFocusAds, a parameterless GET whose response can be served from the HTTP cache when
     * the response headers permit.
     */
    @GET("index.php?c=api&m=share_info")
    Observable<HttpResult<ShareInfo>> getShareInfo();

}
