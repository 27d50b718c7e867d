/*
 * Turns a push broadcast with a JSON payload into a system notification. onReceive reads the
 * payload, stores its "alert" value in BuguApplication.pendingUrl, and picks whether to notify
 * from three inputs: whether the app is initialized, whether the screen is on, and the payload's
 * showWhenAppActive flag. showNotification builds a notification that auto-cancels and opens
 * ConductNotifyMessageActivity. It always posts under the same id, so a new push replaces the
 * previous notification instead of stacking.
 */
package cn.com.weldanex.bone.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import cn.com.weldanex.bone.BuguApplication;
import cn.com.weldanex.bone.R;
import cn.com.weldanex.bone.activty.ConductNotifyMessageActivity;

import com.avos.avoscloud.AVOSCloud;

import org.json.JSONException;
import org.json.JSONObject;

public class BuguLeadCloudReceiver extends BroadcastReceiver {

    private void showNotification(Bundle bundle, String title) {
        Intent intent = new Intent(AVOSCloud.applicationContext, ConductNotifyMessageActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
        // The push extras are attached to the notification, not to this intent.
        PendingIntent contentIntent = PendingIntent.getActivity(AVOSCloud.applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AVOSCloud.applicationContext).setSmallIcon(R.mipmap.ic_app).setDefaults(0).setOngoing(false)
                .setColor(0xffffffff)
                .setContentTitle(AVOSCloud.applicationContext.getResources().getString(R.string.app_name))
                .setContentText(title)
                .setTicker(title);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.addExtras(bundle);
        mBuilder.setAutoCancel(true);
        NotificationManager mNotificationManager = (NotificationManager) AVOSCloud.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means only one of these notifications is ever visible, and the latest push
        // overwrites it.
        mNotificationManager.notify(10086, mBuilder.build());
    }

    public final boolean isScreenOn(final Context context) {
        final PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return power.isScreenOn();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Bundle bundle = intent.getExtras();
        try {
            if (intent.getAction().equals("com.drbugu.action")) {
                // A missing or malformed payload, or any of the keys read below being absent,
                // throws JSONException. That exception is caught at the end, so no notification is
                // shown.
                JSONObject jsonObject = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
                String title = jsonObject.getString("title");
                // pendingUrl is set before the display decision, so it changes even when no
                // notification ends up being shown.
                BuguApplication.pendingUrl = jsonObject.getString("alert");
                boolean showWhenAppActive = jsonObject.getBoolean("showWhenAppActive");
                boolean initialized = BuguApplication.initialized;
                // Uses the application instance as the context rather than the receiver's context
                // parameter.
                boolean screenOn = isScreenOn(BuguApplication.instance);
                // Notify when the app is not initialized or the screen is off. When the app is
                // initialized and the screen is on, notify only if showWhenAppActive is true.
                if (!initialized) {
                    showNotification(bundle, title);
                } else {
                    if (!screenOn) {
                        showNotification(bundle, title);
                    } else {
                        if (showWhenAppActive) {
                            showNotification(bundle, title);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
