/*
 * Hands a pending notification url to MainActivity once, then closes itself so it leaves no screen
 * behind.
 */
package cn.com.weldanex.bone.activty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.weldanex.bone.BuguApplication;

// Opened by tapping a push notification: brings MainActivity to the front on BuguApplication.pendingUrl.
public class ConductNotifyMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        // REORDER_TO_FRONT reuses a running MainActivity, which then gets the url in onNewIntent;
        // otherwise a new one reads it in onCreate.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(MainActivity.EXTRA_URL, BuguApplication.pendingUrl);
        // Cleared right after being copied, so a later tap does not reopen the same page.
        BuguApplication.pendingUrl = "";
        startActivity(intent);
        finish();
    }
}
