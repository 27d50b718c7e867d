/*
 * Base for okgo request callbacks: every hook except onSuccess has an empty body, so a subclass
 * overrides only what it needs. The Converter part turns a Response into T.
 */
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> implements com.lzy.okgo.convert.Converter<T> {

    public void onBefore(com.lzy.okgo.request.BaseRequest request) {

    }

    public abstract void onSuccess(T t, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {

    }


    /**
     * Prints any exception passed in; with null it does nothing.
     */
    public void onAfter(T t, Exception e) {
        if (e != null) e.printStackTrace();
    }

    public void onCacheSuccess(T t, Call call) {

    }

    public void onCacheError(Call call, Exception e) {

    }

    public void parseError(Call call, Exception e) {

    }


    public void upProgress(long totalSize, long currentSize, float progress, long networkSpeed) {

    }
}
