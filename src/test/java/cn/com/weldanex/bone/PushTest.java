/*
 * Checks the push side: the token the page gets, chat login, when a push broadcast shows a
 * notification, and how tapping one opens the page it carries.
 */
package cn.com.weldanex.bone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import cn.com.weldanex.bone.activty.ConductNotifyMessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTestBase {

    @Test
    public void pushTokenIsThisInstallsId() throws Exception {
        // The install id is 32 lowercase hex characters, and getPushToken must send that same
        // value to the page.
        assertTrue(BuguApplication.objectId.matches("[0-9a-f]{32}"));
        bridge.getPushToken();
        assertEquals("javascript:nativeCallBackMethods.onReceivePushToken('" + BuguApplication.objectId + "')",
                awaitUrl("javascript:nativeCallBackMethods.onReceivePushToken"));
    }

    @Test
    public void imLoginSucceedsAndARefusedIdFails() throws Exception {
        bridge.loginLeanCloud("doctor-7");
        awaitUrl("javascript:nativeCallBackMethods.onLoginLeanCloudSuccess()");
        // Logs out first so the empty id is tried as a login on its own.
        bridge.logout();
        bridge.loginLeanCloud("");
        awaitUrl("javascript:nativeCallBackMethods.onLoginLeanCloudFailed()");
    }

    // Sends the push service's broadcast and tells how many notifications show.
    private int push(boolean showWhenAppActive) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications so the count covers only this broadcast.
        manager.cancelAll();
        activity.sendBroadcast(new Intent("com.drbugu.action").putExtra("com.avos.avoscloud.Data",
                "{\"title\":\"New report\",\"alert\":\"http://localhost:8080/report/3\",\"showWhenAppActive\":" + showWhenAppActive + "}"));
        // Runs the main looper so the receiver handles the broadcast before the count.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(manager).getAllNotifications().size();
    }

    @Test
    public void notificationShowsUnlessTheAppIsInUseAndTheMessageSaysNot() {
        // With the activity alive and the screen on, false shows nothing and true shows one.
        assertEquals(0, push(false));
        assertEquals(1, push(true));
        // A screen that is off counts as the app not in use, so false still shows.
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        assertEquals(1, push(false));
        // Destroying the activity clears BuguApplication.initialized, so false shows again even
        // with the screen on.
        controller.destroy();
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(true);
        assertEquals(1, push(false));
    }

    @Test
    public void tappingTheNotificationOpensItsPage() {
        push(true);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ConductNotifyMessageActivity.class.getName(), tap.getComponent().getClassName());
        // setup runs onCreate, which starts MainActivity and finishes at once.
        ConductNotifyMessageActivity conduct = Robolectric.buildActivity(ConductNotifyMessageActivity.class, tap).setup().get();
        assertTrue(conduct.isFinishing());
        // Delivering that intent runs onNewIntent, which loads the alert url; pendingUrl must be
        // empty after the tap.
        controller.newIntent(shadowOf(conduct).getNextStartedActivity());
        assertEquals("http://localhost:8080/report/3", shadowOf(webView).getLastLoadedUrl());
        assertEquals("", BuguApplication.pendingUrl);
    }
}
