// Stand-in for LeanCloud's IM client (not served; its servers can't be had): keeps one client an id
// until it is closed and answers through the callbacks on the main thread.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import java.util.HashMap;
import java.util.Map;

public class AVIMClient {
    private static final Map<String, AVIMClient> CLIENTS = new HashMap<>();
    private final String clientId;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static synchronized AVIMClient getInstance(String clientId) {
        AVIMClient client = CLIENTS.get(clientId);
        if (client == null) {
            client = new AVIMClient(clientId);
            CLIENTS.put(clientId, client);
        }
        return client;
    }

    /**
     * No connection is made: the only failure is a null, empty or over-64-character id, whereas
     * LeanCloud's client opens a session with its server.
     */
    public void open(AVIMClientCallback callback) {
        if (clientId == null || clientId.isEmpty() || clientId.length() > 64) {
            answer(callback, new AVIMException("invalid client id: " + clientId));
        } else {
            answer(callback, null);
        }
    }

    public void close(AVIMClientCallback callback) {
        synchronized (AVIMClient.class) {
            CLIENTS.remove(clientId);
        }
        answer(callback, null);
    }

    private void answer(final AVIMClientCallback callback, final AVIMException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, e);
            }
        });
    }
}
