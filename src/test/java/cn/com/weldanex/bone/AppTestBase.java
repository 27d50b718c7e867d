/*
 * Shared Robolectric setup: each test starts with a fresh, resumed MainActivity, its WebView and
 * the NativeFunction object the page would call. awaitUrl lets tests wait for work that finishes
 * off the main thread and reports back through a javascript: url.
 */
package cn.com.weldanex.bone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import cn.com.weldanex.bone.activty.MainActivity;
import cn.com.weldanex.bone.util.NativeFunction;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// Starts the launcher activity and hands the tests the bridge that it gives the page.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected WebView webView;
    protected NativeFunction bridge;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        // Taken from the WebView's registered interfaces, so tests call exactly the object the
        // page gets.
        bridge = (NativeFunction) shadowOf(webView).getJavascriptInterface("NativeFunction");
    }

    // Runs the main thread until the page is sent a url that starts with prefix.
    protected String awaitUrl(String prefix) throws InterruptedException {
        // Up to 1000 rounds with a 10 ms sleep each, so at least about 10 s pass before it fails.
        // Only the last loaded url is checked, so a later load hides an earlier one.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url != null && url.startsWith(prefix)) {
                return url;
            }
            Thread.sleep(10);
        }
        fail("the page was not sent " + prefix);
        // Unreachable because fail throws; Java still requires a return here.
        return null;
    }
}
