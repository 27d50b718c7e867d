// Stand-in for OkGo's POST request (not served).
package com.lzy.okgo.e;

public class c extends b {
    public c(String url) {
        super(url);
    }
}
