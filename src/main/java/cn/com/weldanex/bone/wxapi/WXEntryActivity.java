/*
 * Handles callbacks from the WeChat open SDK. When an authorization made in "bind" mode succeeds,
 * it trades the returned code for a token reply over HTTP and hands the openid to page script in a
 * shared WebView. Both onCreate and onNewIntent pass the incoming intent to the IWXAPI, which
 * reports it through onReq or onResp. The mode and the WebView are read from static fields of
 * NativeFunction, so they must be set before the authorization starts.
 */
package cn.com.weldanex.bone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import cn.com.weldanex.bone.R;
import cn.com.weldanex.bone.util.NativeFunction;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements
        IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, which relies on it already being set.
     */
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // The SDK reads the launching intent and reports its content through this activity's onReq
        // or onResp.
        wxApi.handleIntent(getIntent(), this);

    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        setContentView(R.layout.wxentry);
        // Replacing the stored intent makes later getIntent calls return this newest one before it
        // is handed to the SDK.
        setIntent(intent);
        wxApi.handleIntent(intent, this);

    }

    @Override
    public void onReq(BaseReq baseReq) {

        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {

        // Any mode other than "bind" closes the activity without reading the response.
        if (NativeFunction.typeOfInvokeWX.equals("bind")) {
            // The cast assumes the response came from a SendAuth request; it is needed to reach
            // the one-time code.
            SendAuth.Resp sendResp = (SendAuth.Resp) baseResp;
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED: // 用户拒绝授权
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_OK: //成功登录
                    // The one-time code and the app credentials go out as form parameters, and the
                    // JSON reply is expected to carry "openid".
                    OkGo.post("https://api.weixin.qq.com/sns/oauth2/access_token?")
                            .tag(this)
                            .params("code", sendResp.code)
                            .params("appid", "YOUR_WX_APP_ID")
                            .params("secret", "YOUR_WX_APP_SECRET")
                            .params("grant_type", "authorization_code")
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call,
                                               Response response) {
                                    String openId = null;
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        // getString throws when "openid" is absent, so the catch
                                        // below closes the activity.
                                        openId = jsonObject.getString("openid");
                                        final WebView webView = NativeFunction.mWebView;
                                        if (webView != null) {
                                            final String finalOpenId = openId;
                                            webView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // JSONObject.quote wraps and escapes the value, so
                                                    // an openid of abc produces onWeiXinOpenid("abc").
                                                    webView.loadUrl("javascript:nativeCallBackMethods.onWeiXinOpenid(" + JSONObject.quote(finalOpenId) + ")");
                                                    finish();
                                                }
                                            });
                                        }


                                    } catch (Exception e) {
                                        // 解析失败时关闭
                                        finish();
                                    }

                                }
                            });
                     break;
                // Any other error code leaves the activity open.
                default:
                    break;
            }

        } else {
            finish();
        }


    }
}
