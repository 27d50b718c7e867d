// Stand-in for OkGo's converter type (not served).
package com.lzy.okgo.c;

import okhttp3.Response;

public interface a<T> {
    T a(Response response) throws Exception;
}
