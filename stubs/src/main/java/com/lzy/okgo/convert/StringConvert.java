// Stand-in for OkGo's string converter (not served).
package com.lzy.okgo.convert;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Unlike OkGo's StringConvert, this class does not implement Converter.
 */
public class StringConvert {
    private static final StringConvert INSTANCE = new StringConvert();

    public static StringConvert create() {
        return INSTANCE;
    }

    public String convertSuccess(Response response) throws IOException {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
