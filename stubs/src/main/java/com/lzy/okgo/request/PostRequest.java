// Stand-in for OkGo's POST request (not served).
package com.lzy.okgo.request;

public class PostRequest extends BaseRequest {
    public PostRequest(String url) {
        super(url);
    }
}
