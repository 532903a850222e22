/*
 * Wraps the server API in one shared object that turns typed arguments into string maps and
 * returns the Retrofit Observables for them. The constructor builds the OkHttp client first and
 * then the Retrofit-backed ApiService on top of it, and every call after that reuses both. Each
 * public method starts from createParams, which adds the token when one is held, then adds its own
 * keys and hands the map to the matching ApiService method. No request runs until a caller
 * subscribes to the returned Observable.
 */
package com.selvolio.xunbao.net;

import io.reactivex.Observable;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.selvolio.xunbao.app.AppContext;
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
import com.selvolio.xunbao.net.api.ApiService;
import com.selvolio.xunbao.net.retrofit.ResponseConverterFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class ApiManager {

    /**
     * Being volatile, with the double check in getInstance, means a thread that reads a non-null
     * instance sees it fully constructed.
     */
    private static volatile ApiManager instance;
    /**
     * Built once in the constructor from client and shared by every request method.
     */
    private ApiService service;
    /**
     * Holds the response cache and timeouts. The null check in initClient keeps it from being
     * rebuilt.
     */
    private OkHttpClient client;
    /**
     * Read only by createParams. When it holds text, every map-based request carries it under the
     * key "token".
     */
    private String token;

    /**
     * The order matters: createService passes client to the Retrofit builder, so initClient must
     * run first. Because initClient reads AppContext.appContext, that must be set before the first
     * getInstance call.
     */
    private ApiManager() {
        initClient();
        service = createService();
    }

    /**
     * The first check skips the lock once the instance exists, and the second, inside the lock,
     * stops two racing threads from each building one.
     */
    public static ApiManager getInstance() {
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    /**
     * Doubles are sent as the text of string concatenation, so lat 31.23 becomes "31.23".
     */
    public Observable<HttpResult<ArrayList<BoxLocation>>> getBoxLocations(double lat, double lng, String userid) {
        Map<String, String> params = createParams();
        params.put("lat", lat + "");
        params.put("lng", lng + "");
        params.put("userid", userid);
        return service.getBoxLocations(params);
    }

    public Observable<HttpResult<ArrayList<BoxLocation>>> turnOnBox(double lat, double lng) {
        Map<String, String> params = createParams();
        params.put("lat", lat + "");
        params.put("lng", lng + "");
        return service.turnOnBox(params);
    }

    public Observable<HttpResult<JsonObject>> certify(int userid,
                                                              String name,
                                                              String card,
                                                              String mobile,
                                                              int type) {
        Map<String, String> params = createParams();
        params.put("userid", userid + "");
        params.put("name", name);
        params.put("card", card);
        params.put("mobile", mobile);
        params.put("type", type + "");
        return service.certify(params);
    }

    public Observable<HttpResult<JsonObject>> getAccountBalance(int id) {
        Map<String, String> params = createParams();
        params.put("id", id + "");
        return service.getAccountBalance(params);
    }

    /**
     * Every number becomes text by concatenation: boxId 7 becomes "7", runtime 1.5f becomes "1.5"
     * and pay 2 becomes "2.0". isfree is sent as whatever int the caller gives.
     */
    public Observable<HttpResult<OpenBoxResult>> openBox(int boxId,
                                                                 int userid,
                                                                 double lat,
                                                                 double lng,
                                                                 int isfree,
                                                                 float runtime,
                                                                 float amp,
                                                                 double pay) {
        Map<String, String> params = createParams();
        params.put("box_id", boxId + "");
        params.put("userid", userid + "");
        params.put("lat", lat + "");
        params.put("lng", lng + "");
        params.put("isfree", isfree + "");
        params.put("runtime", runtime + "");
        params.put("amp", amp + "");
        params.put("pay", pay + "");
        return service.openBox(params);
    }

    /**
     * The channel key is always the fixed text "1", whatever the caller does.
     */
    public Observable<HttpResult<User>> wechatLogin(String code) {
        Map<String, String> params = createParams();
        params.put("code", code);
        params.put("channel", "1");
        return service.wechatLogin(params);
    }

    public Observable<HttpResult<List<Record>>> getTreasureHuntRecords(int userid) {
        Map<String, String> params = createParams();
        params.put("userid", userid + "");
        return service.getTreasureHuntRecords(params);
    }

    public Observable<HttpResult<CertificationInfo>> getCertInfo(int userid) {
        Map<String, String> params = createParams();
        params.put("userid", userid + "");
        return service.getCertInfo(params);
    }

    /**
     * Takes no map, so the request never carries the token.
     */
    public Observable<HttpResult<List<Ad>>> getFocusAds() {
        return service.getFocusAds();
    }

    public Observable<HttpResult<String>> changeHeadImg(int id, String changeImgUrl) {
        Map<String, String> params = createParams();
        params.put("id", id + "");
        params.put("changeImgUrl", changeImgUrl);
        return service.changeHeadImg(params);
    }

    /**
     * A whole amount still gets a decimal part, so total_fee 10 is sent as "10.0".
     */
    public Observable<HttpResult<String>> alipayPay(double total_fee) {
        Map<String, String> params = createParams();
        params.put("total_fee", total_fee + "");
        return service.alipayPay(params);
    }

    public Observable<HttpResult<String>> alipayReturn(String data) {
        Map<String, String> params = createParams();
        params.put("data", data);
        return service.alipayReturn(params);
    }

    public Observable<HttpResult<String>> recharge(int id, double money) {
        Map<String, String> params = createParams();
        params.put("id", id + "");
        params.put("money", money + "");
        return service.recharge(params);
    }

    public Observable<HttpResult<JsonObject>> wxPay(double totalFee) {
        Map<String, String> params = createParams();
        params.put("total_fee", totalFee + "");
        return service.wxPay(params);
    }

    public Observable<HttpResult<String>> wxPayReturn(String prepayId) {
        Map<String, String> params = createParams();
        params.put("prepay_id", prepayId);
        return service.wxPayReturn(params);
    }

    /**
     * userid and price are passed through as the caller's strings, unchanged. Only isfree goes
     * through int-to-text conversion.
     */
    public Observable<HttpResult<String>> withdraw(String userid,
                                                                String price,
                                                                int isfree,
                                                                String name) {
        Map<String, String> params = createParams();
        params.put("userid", userid);
        params.put("price", price);
        params.put("isfree", isfree + "");
        params.put("name", name);
        return service.withdraw(params);
    }

    public Observable<HttpResult<WithDrawRecord>> getWithdrawRecords(String userid) {
        Map<String, String> params = createParams();
        params.put("userid", userid);
        return service.getWithdrawRecords(params);
    }

    public Observable<HttpResult<FeedbackData>> getFeedback(String userid) {
        Map<String, String> params = createParams();
        params.put("userid", userid);
        return service.getFeedback(params);
    }

    public Observable<HttpResult<JsonObject>> getFeedbackDetails(String id) {
        Map<String, String> params = createParams();
        params.put("id", id);
        return service.getFeedbackDetails(params);
    }

    public Observable<HttpResult<FeedbackData>> likeFeedback(String title) {
        Map<String, String> params = createParams();
        params.put("title", title);
        return service.likeFeedback(params);
    }

    /**
     * Only userid and token are always sent. Each text field is added only when TextUtils.isEmpty
     * reports false, so null and "" both leave that key out of the map entirely.
     */
    public Observable<HttpResult<String>> editUserInfo(
            int userid,
            String nickname,
            int gender,
            String mobile,
            String birthday,
            String explain,
            String address) {
        Map<String, String> params = createParams();
        params.put("userid", userid + "");
        //nickname
        if (!TextUtils.isEmpty(nickname)) {
            params.put("nickname", nickname);
        }
        //sex: only 1 or 2 is sent
        if (gender  == 2|| gender ==1) {
            params.put("sex", gender +"");
        }
        //nickname
        if (!TextUtils.isEmpty(nickname)) {
            params.put("nickname", nickname);
        }
        //mobile
        if (!TextUtils.isEmpty(mobile)) {
            params.put("mobile", mobile);
        }
        //birthday
        if (!TextUtils.isEmpty(birthday)) {
            params.put("birthday", birthday);
        }
        //explain
        if (!TextUtils.isEmpty(explain)) {
            params.put("explain", explain);
        }
        //address
        if (!TextUtils.isEmpty(address)) {
            params.put("address", address);
        }

        return service.editUserInfo(params);
    }

    public Observable<HttpResult<String>> addFeedback(String userid,
                                                                String content) {
        Map<String, String> params = createParams();
        params.put("userid", userid + "");
        params.put("content", content);
        return service.addFeedback(params);
    }

    /**
     * channel is the caller's int, turned into text, for example 2 becomes "2".
     */
    public Observable<HttpResult<User>> addUserInfo(int channel, String mobile, String verify, String password) {
        Map<String, String> params = createParams();
        params.put("channel", channel + "");
        params.put("mobile", mobile);
        params.put("verify", verify);
        params.put("password", password);
        return service.addUserInfo(params);
    }

    public Observable<HttpResult<User>> login(String username, String password) {
        Map<String, String> params = createParams();
        params.put("username", username);
        params.put("password", password);
        return service.login(params);
    }

    public Observable<HttpResult<String>> sendSmsCode(String phone) {
        Map<String, String> params = createParams();
        params.put("phone", phone);
        return service.sendSmsCode(params);
    }

    /**
     * All fields are put as given, and channel is fixed at "1" as in wechatLogin.
     */
    public Observable<HttpResult<User>> qqLogin(String nickname,
                                                             String gender,
                                                             String province,
                                                             String city,
                                                             String figureurl_qq_2,
                                                             String openid) {
        Map<String, String> params = createParams();
        params.put("nickname", nickname);
        params.put("gender", gender);
        params.put("province", province);
        params.put("city", city);
        params.put("nickname", nickname);
        params.put("figureurl_qq_2", figureurl_qq_2);
        params.put("openid", openid);
        params.put("channel", "1");
        return service.qqLogin(params);
    }

    public Observable<HttpResult<String>> forgotPassword(String phone,
                                                                      String verify,
                                                                      String newpassword) {
        Map<String, String> params = createParams();
        params.put("phone", phone);
        params.put("verify", verify);
        // The new password goes under the key "password", not under the parameter's own name.
        params.put("password", newpassword);
        return service.forgotPassword(params);
    }

    /**
     * Like getFocusAds, this sends no parameters and no token.
     */
    public Observable<HttpResult<ShareInfo>> getShareInfo() {
        return service.getShareInfo();
    }

    /**
     * The base URL comes from the system property "xunbao.api.url" and falls back to the built-in
     * default when the property is unset. Because the call adapter is made with create(), each
     * returned Observable runs its call on the thread that subscribes, so callers choose the
     * thread with subscribeOn.
     */
    private ApiService createService() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("xunbao.api.url", "https://treasure.example/"))
                .client(client)
                .addConverterFactory(ResponseConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Returns a new HashMap on every call, so requests never share state. Callers put their keys
     * after the token is added, so a caller key named "token" would replace it.
     */
    private Map<String, String> createParams() {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        return params;
    }

    /**
     * Runs from the constructor, and because of the null check it builds the client only once.
     */
    private void initClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // request bodies carry passwords and tokens, so they are not logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        if (client == null) {
            // The size is in bytes: 1024 * 1024 * 10 = 10,485,760, or 10 MiB, kept in an
            // "HttpCache" folder under the app's cache directory.
            Cache cache = new Cache(
                    new File(AppContext.appContext.getCacheDir(), "HttpCache"),
                    1024 * 1024 * 10);
            // Connecting may take up to 30 seconds, and each read or write up to 20 seconds.
            // retryOnConnectionFailure lets OkHttp retry silently on some connection failures
            // before any error reaches the subscriber.
            client = new OkHttpClient.Builder()
                    .cache(cache)
                    .addInterceptor(loggingInterceptor)
                    .retryOnConnectionFailure(true)
                    .connectTimeout(30L, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
    }


}
