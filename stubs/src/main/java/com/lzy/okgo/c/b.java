// Stand-in for OkGo's string converter (not served).
package com.lzy.okgo.c;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class b {
    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    public String b(Response response) throws IOException {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
