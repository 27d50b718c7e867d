/*
 * Downloads an APK on a background thread to a fixed file on external storage, then installs it.
 * If the bytes read reach the advertised length, it tells the page through a JavaScript callback
 * on the WebView's thread. It then starts the system installer, but only when the file's package
 * name and signing certificates match the running app. Each download overwrites the file left by
 * the previous one.
 */
package cn.com.weldanex.bone.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class ApkUpdater {
    /**
     * Both paths are computed once, at class load, from the external storage root.
     */
    private static final String UPDATE_DIR = Environment.getExternalStorageDirectory() + "/autoupdate/";
    private static final String APK_PATH = UPDATE_DIR + "bgys.apk";
    private Context context;
    private WebView webView;

    public ApkUpdater(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /**
     * Returns silently when the file is missing or fails the package check, so the page gets no
     * further signal in those cases.
     */
    private void installApk() {
        File file = new File(APK_PATH);
        if (!file.exists()) {
            return;
        }
        if (!matchesInstalledPackage(file)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * True only when the archive parses, has at least one signature, carries this app's package
     * name, and its signature array equals the installed one element by element in the same order.
     */
    private boolean matchesInstalledPackage(File file) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Cannot normally happen for the app's own package, but a lookup failure counts as a
            // mismatch.
            return false;
        }
    }

    public void download(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                HttpURLConnection con = null;
                InputStream is = null;

                try {
                    con = (HttpURLConnection) new URL(url).openConnection();

                    con.connect();

                    // getContentLength gives -1 when the server sends no length. In that case the
                    // check below passes for any download, even an empty one.
                    long totalLen = con.getContentLength();

                    is = con.getInputStream();

                    File dir = new File(UPDATE_DIR);
                    if (!dir.exists()) {
                        // mkdir creates only the last directory level, so this relies on the
                        // storage root already existing.
                        dir.mkdir();
                    }

                    fos = new FileOutputStream(new File(APK_PATH));
                    byte[] buf = new byte[1024];
                    int ch = 0;
                    long readLen = 0;

                    while ((ch = is.read(buf)) != -1) {
                        fos.write(buf, 0, ch);
                        readLen += ch;
                    }

                    fos.flush();
                    // Closed before the install is scheduled so the file is complete on disk. The
                    // second close in finally has no further effect.
                    fos.close();
                    // Example: a header of 5,000,000 bytes with the stream ending at 4,000,000
                    // skips the callback and install, and leaves the partial file in place.
                    if (readLen >= totalLen) {
                        // WebView calls must run on its own thread, so the callback and the
                        // install are posted there.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:nativeCallBackMethods.onAppUpdated()");

                                installApk();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure is only logged. The page never hears about it.
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }).start();
    }
}
