/*
 * Checks the WeChat bridge calls end to end through the WeChat open SDK: binding asks for an auth
 * code, sharing sends a web page, and WeChat's answers come back to WXEntryActivity. WeChat is
 * made to look installed with the signature the library checks. Requests are read from the started
 * intents, and answers are sent the way the SDK's own channel sends them.
 */
package cn.com.weldanex.bone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import cn.com.weldanex.bone.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class WeChatTest extends AppTestBase {

    // WeChat is installed, signed as the library expects.
    @Before
    public void installWeChat() throws Exception {
        // Reads the library's private expected signature by reflection so the installed package
        // matches it.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(activity.getPackageManager()).installPackage(weChat);
    }

    // The request that the app sent WeChat.
    private Intent request() {
        // Read from the application's started activities; the target must be WeChat's package.
        Intent request = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        return request;
    }

    // WeChat's answer, delivered to the app through the library.
    private WXEntryActivity answer(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // Adds the library's token key with its message value, as WeChat's own answers carry it.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendreq?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(activity, args);
        Intent delivered = shadowOf(activity.getApplication()).getNextStartedActivity();
        // Built from the intent the library delivered, so the activity's own handling of the
        // answer runs.
        return org.robolectric.Robolectric.buildActivity(WXEntryActivity.class, delivered).setup().get();
    }

    private WXEntryActivity authAnswer(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // The same code is set for every answer; only errCode differs between them.
        resp.code = "wx-code";
        return answer(resp);
    }

    @Test
    public void bindAsksForTheUserInfoAndHandlesWeChatsAnswer() {
        bridge.bindWX();
        assertEquals("snsapi_userinfo", request().getStringExtra("_wxapi_sendauth_req_scope"));
        // A successful auth leaves the entry activity open, while a cancel or a denial finishes
        // it.
        assertFalse(authAnswer(BaseResp.ErrCode.ERR_OK).isFinishing());
        assertTrue(authAnswer(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
        assertTrue(authAnswer(BaseResp.ErrCode.ERR_AUTH_DENIED).isFinishing());
    }

    @Test
    public void shareSendsTheWebPageWithTheAppIcon() {
        // Scene "0" becomes a chat session, and the page url, title and text form the web page
        // object.
        bridge.shareToWX("0", "Title", "Text", "http://localhost:8080/page");
        Intent request = request();
        assertEquals(SendMessageToWX.Req.WXSceneSession, request.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("http://localhost:8080/page", request.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("Title", request.getStringExtra("_wxobject_title"));
        assertEquals("Text", request.getStringExtra("_wxobject_description"));
        // The thumbnail must be non-empty bytes.
        assertTrue(request.getByteArrayExtra("_wxobject_thumbdata").length > 0);
        // An answer to a share finishes the entry activity.
        assertTrue(answer(new SendMessageToWX.Resp()).isFinishing());
    }
}
