package com.lzy.okgo.b;

import java.io.IOException;

import okhttp3.Response;

public abstract class c extends a<String> {

    @Override
    public String a(Response response) throws IOException {
        String body = b(response);
        return body;
    }

    /**
     * 将返回结果转换为String
     */
    public String b(Response response) throws IOException {
        String body = com.lzy.okgo.c.b.a().b(response);
        response.close();
        return body;
    }

}
