package cn.com.weldanex.bone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTheHomePageBehindTheSplashUntilThePageLoads() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BuguApplication);
        assertEquals("http://localhost:8080/", org.robolectric.Shadows.shadowOf(webView).getLastLoadedUrl());
        View splash = activity.findViewById(R.id.splash);
        assertEquals(View.VISIBLE, splash.getVisibility());
        bridge.webViewLoadSuccess();
        assertEquals(View.GONE, splash.getVisibility());
    }
}
