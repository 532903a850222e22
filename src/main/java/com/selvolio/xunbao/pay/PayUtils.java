/*
 * Runs a payment in two steps through the server. pay picks Alipay for ALIPAY and WeChat Pay for
 * any other type. Each path fetches order data from ApiManager, hands it to the payment SDK and,
 * on a success result, asks the server to confirm the payment before calling onSuccess. Every
 * network call goes through request and PayObserver, so any server or network error shows a toast
 * and calls onFailure.
 */
package com.selvolio.xunbao.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.selvolio.xunbao.bean.HttpResult;
import com.selvolio.xunbao.net.ApiManager;
import com.selvolio.xunbao.net.retrofit.BaseObserver;
import com.selvolio.xunbao.util.WechatHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Pays a sum through Alipay or WeChat Pay. The callback is called once, on the main thread.
 */
public class PayUtils {

    public enum PayType {
        WECHATPAY, ALIPAY
    }

    public interface PayCallback {
        void onSuccess(PayType type);

        void onFailure(PayType type);
    }

    /**
     * Waits for WXPayEntryActivity's reply to the request sent last.
     */
    private static PayCallback wxCallback;

    public static void pay(Activity activity, PayType type, String orderId, String body, double money, PayCallback callback) {
        if (type == PayType.ALIPAY) {
            payWithAlipay(activity, money, callback);
        } else {
            payWithWechat(money, callback);
        }
    }

    private static void payWithAlipay(final Activity activity, double money, final PayCallback callback) {
        // The first call asks the server for the Alipay order string for this amount.
        request(ApiManager.getInstance().alipayPay(money), new PayObserver<String>(PayType.ALIPAY, callback) {
            @Override
            protected void onHandleSuccess(final String order) {
                Observable.fromCallable(new Callable<Map<String, String>>() {
                    @Override
                    public Map<String, String> call() {
                        // payV2 blocks until the Alipay screen returns, so it runs on the io
                        // scheduler and its result is observed on the main thread.
                        return new PayTask(activity).payV2(order, true);
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Map<String, String>>() {
                            @Override
                            public void accept(Map<String, String> result) {
                                onAlipayResult(result, callback);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                // Any exception from payV2 ends as a failure with no toast.
                                callback.onFailure(PayType.ALIPAY);
                            }
                        });
            }
        });
    }

    private static void onAlipayResult(Map<String, String> result, PayCallback callback) {
        // Only a resultStatus of "9000" goes on to server confirmation; any other value, or none
        // at all, fails straight away. A null result field is sent as an empty string.
        if ("9000".equals(result.get("resultStatus"))) {
            String info = result.get("result");
            confirm(ApiManager.getInstance().alipayReturn(info == null ? "" : info), PayType.ALIPAY, callback);
        } else {
            callback.onFailure(PayType.ALIPAY);
        }
    }

    private static void payWithWechat(double money, final PayCallback callback) {
        request(ApiManager.getInstance().wxPay(money), new PayObserver<JsonObject>(PayType.WECHATPAY, callback) {
            @Override
            protected void onHandleSuccess(JsonObject json) {
                PayReq req = new PayReq();
                // Each key must be present in the server reply; the values go into PayReq
                // unchanged.
                req.appId = json.get("appid").getAsString();
                req.partnerId = json.get("partnerid").getAsString();
                req.prepayId = json.get("prepayid").getAsString();
                req.packageValue = json.get("package").getAsString();
                req.nonceStr = json.get("noncestr").getAsString();
                req.timeStamp = json.get("timestamp").getAsString();
                req.sign = json.get("sign").getAsString();
                // Stored before sendReq because WeChat answers later, through WXPayEntryActivity.
                // Only one request is awaited at a time, so a newer WeChat payment replaces this
                // callback.
                wxCallback = callback;
                if (!WechatHelper.getApi().sendReq(req)) {
                    // sendReq returned false, so no reply is awaited and the callback fails now.
                    wxCallback = null;
                    callback.onFailure(PayType.WECHATPAY);
                }
            }
        });
    }

    /**
     * Called by WXPayEntryActivity with WeChat's reply; errCode 0 means paid, which the server
     * then confirms.
     */
    public static void onWechatPayResp(BaseResp resp) {
        // Taken and cleared first, so a duplicate or late reply finds null and is ignored.
        PayCallback callback = wxCallback;
        wxCallback = null;
        if (callback == null) {
            return;
        }
        // A cancel or error code, or a reply that is not a PayResp, fails without asking the
        // server.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof PayResp) {
            confirm(ApiManager.getInstance().wxPayReturn(((PayResp) resp).prepayId), PayType.WECHATPAY, callback);
        } else {
            callback.onFailure(PayType.WECHATPAY);
        }
    }

    private static void confirm(Observable<HttpResult<String>> confirmation, final PayType type, final PayCallback callback) {
        request(confirmation, new PayObserver<String>(type, callback) {
            @Override
            protected void onHandleSuccess(String result) {
                // Only a confirmed server reply counts as paid; a success from the SDK alone never
                // calls onSuccess.
                callback.onSuccess(type);
            }
        });
    }

    /**
     * Every payment request runs on the io scheduler and is observed on the main thread.
     */
    private static <T> void request(Observable<HttpResult<T>> observable, PayObserver<T> observer) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private static abstract class PayObserver<T> extends BaseObserver<T> {
        private final PayType type;
        private final PayCallback callback;

        PayObserver(PayType type, PayCallback callback) {
            this.type = type;
            this.callback = callback;
        }

        @Override
        public void onHandleError(String msg) {
            super.onHandleError(msg);
            callback.onFailure(type);
        }
    }
}
