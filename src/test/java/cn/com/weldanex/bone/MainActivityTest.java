/*
 * Checks the bridge calls that act on the device or the screen. These are the start page and
 * splash, dialing, the app's settings screen, reload and exit, and device info sent back as json.
 * It also checks that a downloaded update is installed only when its package and signatures match
 * the installed app.
 */
package cn.com.weldanex.bone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTheHomePageBehindTheSplashUntilThePageLoads() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BuguApplication);
        // The home url the activity loads when the launch intent carries no url.
        assertEquals("http://localhost:8080/", shadowOf(webView).getLastLoadedUrl());
        View splash = activity.findViewById(R.id.splash);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // The page signals that it has loaded, and the splash must be gone right after.
        bridge.webViewLoadSuccess();
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void callUpDialsTheNumber() {
        bridge.callUp("10086");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number becomes a tel: uri on an ACTION_CALL intent.
        assertEquals("tel:10086", call.getDataString());
    }

    @Test
    public void openSetUpShowsThisAppsSettings() {
        bridge.openSetUp();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens for this app through a package: uri.
        assertEquals("package:cn.com.weldanex.bone", settings.getDataString());
    }

    @Test
    public void refreshReloadsAndExitFinishes() {
        bridge.refreshWebView();
        // The reload is posted to the main thread, so the looper is run before counting it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        bridge.exitApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneInformationGivesLocationDeviceAndVersion() throws Exception {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(31.2);
        location.setLongitude(121.5);
        // Seeds the network provider's last known location, which the device info must report.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("network", location);
        bridge.getPhoneInformation();
        String url = awaitUrl("javascript:nativeCallBackMethods.onReceiveDeviceInfo('");
        // Keeps what lies between "('" and the closing "')"; for javascript:f('{"a":1}') this
        // gives {"a":1}.
        JSONObject info = new JSONObject(url.substring(url.indexOf("('") + 2, url.length() - 2));
        assertEquals(121.5, info.getDouble("longitude"), 0);
        assertEquals(31.2, info.getDouble("latitude"), 0);
        assertEquals(Build.MANUFACTURER, info.getString("deviceName"));
        assertEquals(Build.VERSION.RELEASE, info.getString("systemVersion"));
        // The versionName that BuguApplication read at start.
        assertEquals("1.0", info.getString("appVersion"));
    }

    @Test
    public void downloadedApkIsInstalledOnlyWhenPackageAndSignaturesMatch() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = activity.getPackageName();
        // The installed app and the downloaded archive get different signature bytes, so the first
        // download must not be installed.
        installed.signatures = new Signature[]{new Signature("0a0b")};
        shadowOf(activity.getPackageManager()).installPackage(installed);
        PackageInfo archive = new PackageInfo();
        archive.packageName = activity.getPackageName();
        archive.signatures = new Signature[]{new Signature("0c0d")};
        String apk = Environment.getExternalStorageDirectory() + "/autoupdate/bgys.apk";
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apk, archive);
        // Responses are served in the order they were enqueued: the first download gets "apk one"
        // and the second gets apkTwo.
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("apk one"));
            String apkTwo = "apk two ".repeat(400);
            // "apk two " is 8 chars, so apkTwo is 3200 chars sent in 512-byte chunks: six full
            // chunks and one of 128.
            server.enqueue(new MockResponse().setChunkedBody(apkTwo, 512));
            bridge.downloadNewApp(server.url("/bone.apk").toString());
            // The page is told the update finished even when the signature check stops the
            // install.
            awaitUrl("javascript:nativeCallBackMethods.onAppUpdated()");
            assertNull(shadowOf(activity).getNextStartedActivity());

            // The signatures are now the same, so the second download must start the installer.
            archive.signatures = installed.signatures;
            // Resets the last loaded url so awaitUrl waits for the second onAppUpdated call
            // instead of matching the first.
            webView.loadUrl("about:blank");
            bridge.downloadNewApp(server.url("/bone.apk").toString());
            awaitUrl("javascript:nativeCallBackMethods.onAppUpdated()");
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("file://" + apk, install.getDataString());
            // The file on disk has the second body's length, so the new download replaced the old
            // one.
            assertEquals(apkTwo.length(), new java.io.File(apk).length());
        }
    }
}
