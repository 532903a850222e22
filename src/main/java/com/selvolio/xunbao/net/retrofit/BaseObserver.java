/*
 * Observer base for HttpResult replies. onNext sends code 200 to onHandleSuccess and any other
 * code to onHandleError(code, msg), which falls through to onHandleError(msg). Subclasses may
 * override either level.
 */
package com.selvolio.xunbao.net.retrofit;

import com.selvolio.xunbao.bean.HttpResult;
import com.selvolio.xunbao.util.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Splits a reply into onHandleSuccess(data) and onHandleError; by default an error is shown as a
 * toast. A network failure arrives as code -1.
 */
public abstract class BaseObserver<T> implements Observer<HttpResult<T>> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(HttpResult<T> result) {
        if (result.isSuccess()) {
            // data can be null here: the converter removes it from failed replies, and a
            // successful reply may omit it.
            onHandleSuccess(result.getData());
        } else {
            onHandleError(result.getCode(), result.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        onHandleError(-1, "网络连接失败，请稍后重试");
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onHandleSuccess(T t);

    protected void onHandleError(int code, String msg) {
        onHandleError(msg);
    }

    protected void onHandleError(String msg) {
        ToastUtils.show(msg);
    }
}
