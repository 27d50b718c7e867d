/*
 * Sets up process-wide state when the app starts: the running instance, the installed versionName
 * and the push installation id. It also holds flags that activities and the push path read and
 * write later. AVOSCloud must be initialized before the installation id is read.
 */
package cn.com.weldanex.bone;

import android.app.Application;
import android.content.pm.PackageManager;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;

public class BuguApplication extends Application {
    public static BuguApplication instance;
    public static String versionName = "";
    public static String objectId = "";
    public static String pendingUrl = "";
    /**
     * True only while MainActivity exists; its onCreate sets it and its onDestroy clears it.
     */
    public static boolean initialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AVOSCloud.initialize(this);
        objectId = AVInstallation.getCurrentInstallation().getInstallationId();
    }
}
