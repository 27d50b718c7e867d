// Stand-in for LeanCloud's install record (not served): the push id, made once an install and kept.
package com.avos.avoscloud;

import android.content.SharedPreferences;

import java.util.UUID;

public class AVInstallation {
    private final String installationId;

    private AVInstallation(String installationId) {
        this.installationId = installationId;
    }

    public static AVInstallation getCurrentInstallation() {
        SharedPreferences prefs = AVOSCloud.applicationContext.getSharedPreferences("avoscloud", 0);
        String id = prefs.getString("installationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("installationId", id).apply();
        }
        return new AVInstallation(id);
    }

    public String getInstallationId() {
        return installationId;
    }
}
