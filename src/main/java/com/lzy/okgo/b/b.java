package com.lzy.okgo.b;

import okhttp3.Call;
import okhttp3.Response;

public class b<T> extends a<T> {

    @Override
    public T a(Response response) {
        response.close();
        return (T) response;
    }


    @Override
    public void a(T t, Call call, Response response) {

    }

}
