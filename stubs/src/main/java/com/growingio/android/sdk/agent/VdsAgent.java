// Stand-in for the GrowingIO analytics agent (not served): analytics do nothing here.
package com.growingio.android.sdk.agent;

import android.app.Activity;
import android.content.Intent;

public class VdsAgent {
    public static void onNewIntent(Activity activity, Intent intent) {
    }
}
