/*
 * Boots the app the way a launcher would and prints what a person would see. It prints the
 * application class with its versionName, the launcher activity, the url the WebView loads,
 * whether the bridge is registered, and whether the splash shows before and after the page reports
 * it has loaded.
 */
package cn.com.weldanex.bone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import cn.com.weldanex.bone.util.NativeFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Not a test: the README's start command. Launches the manifest's launcher activity under
// Robolectric as a phone would, prints the screen, then makes the page's first call.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest rather than named in code, so a change of launcher activity
        // is followed.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, as a real launch does.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        System.out.println("application: " + app.getClass().getName() + " " + BuguApplication.versionName);
        System.out.println("launcher activity: " + launcher.getName());
        System.out.println("web view loads: " + shadowOf(webView).getLastLoadedUrl());
        // Prints "none" when no interface is registered under NativeFunction.
        System.out.println("bridge: " + (shadowOf(webView).getJavascriptInterface("NativeFunction") != null ? "NativeFunction" : "none"));
        System.out.println("splash shown: " + activity.findViewById(R.id.splash).isShown());
        ((NativeFunction) shadowOf(webView).getJavascriptInterface("NativeFunction")).webViewLoadSuccess();
        System.out.println("page called webViewLoadSuccess; splash shown: " + activity.findViewById(R.id.splash).isShown());
    }
}
