/*
 * Wraps the WeChat IWXAPI as a lazy singleton. The first getInstance creates and registers the API
 * using that call's context, and later calls ignore their context. sendAuthRequest starts a login
 * authorization, and shareWebpage sends a link card with the app icon as its thumbnail. The result
 * of the register call is kept in the package-visible flag registered.
 */
package cn.com.weldanex.bone.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.weldanex.bone.BuguApplication;
import cn.com.weldanex.bone.R;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatHelper {
    private static WeChatHelper instance;
    /**
     * Holds what registerApp returned. It stays false until the first getInstance.
     */
    static boolean registered = false;
    /**
     * Static and set only by the constructor, so every method depends on getInstance having run
     * once.
     */
    private static IWXAPI api;

    private WeChatHelper(Context context) {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        registered = api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public static WeChatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatHelper(context);
        }

        return instance;
    }

    private String buildTransaction(final String type) {
        // A null type yields just the millisecond timestamp as the transaction id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    public void shareWebpage(boolean toSession, String url, String title, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // Decodes the app icon again on every share.
        Bitmap thumb = BitmapFactory.decodeResource(BuguApplication.instance.getResources(), R.mipmap.ic_app);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The nested call appends two timestamps. With both at 1000 the id becomes
        // "webView10001000".
        req.transaction = buildTransaction(buildTransaction("webView"));
        req.message = msg;
        // true sends to a chat session, false to the timeline.
        req.scene = toSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }
}
