/*
 * A callback that turns a response into its body text and leaves onSuccess to the subclass.
 */
package com.lzy.okgo.callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertSuccess(Response response) throws IOException {
        return convertToString(response);
    }

    /**
     * 将返回结果转换为String
     */
    public String convertToString(Response response) throws IOException {
        String body = com.lzy.okgo.convert.StringConvert.create().convertSuccess(response);
        // Closed only after the body has been read into body, so the response is released once
        // conversion ends.
        response.close();
        return body;
    }

}
