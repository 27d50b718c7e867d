// Stand-in for the OkGo HTTP helper (not served): a small working replacement on OkHttp.
package com.lzy.okgo;

public class OkGo {
    public static com.lzy.okgo.request.PostRequest post(String url) {
        return new com.lzy.okgo.request.PostRequest(url);
    }
}
