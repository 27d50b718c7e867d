package com.lzy.okgo.b;

import okhttp3.Call;
import okhttp3.Response;

public abstract class a<T> implements com.lzy.okgo.c.a<T> {

    public void a(com.lzy.okgo.e.b request) {

    }

    public abstract void a(T t, Call call, Response response);

    public void a(Call call, Response response, Exception e) {

    }


    public void a(T t, Exception e) {
        if (e != null) e.printStackTrace();
    }

    public void a(T t, Call call) {

    }

    public void a(Call call, Exception e) {

    }

    public void b(Call call, Exception e) {

    }


    public void a(long totalSize, long currentSize, float progress, long networkSpeed) {

    }
}
