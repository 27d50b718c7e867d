/*
 * Hosts the web app in a WebView and is the native side of its bridge: the page calls a
 * NativeFunction registered under that name, and results go back by loading javascript: urls that
 * call nativeCallBackMethods. Permission requests are kept per request code until Android answers.
 * Camera and album results are turned into file uploads, and each upload outcome is reported to
 * the page as json. The start url comes from the intent extra, or the home url when the extra is
 * missing or empty.
 */
package cn.com.weldanex.bone.activty;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.weldanex.bone.BuguApplication;
import cn.com.weldanex.bone.R;
import cn.com.weldanex.bone.ResourcePaths;
import cn.com.weldanex.bone.util.FileUploader;
import cn.com.weldanex.bone.util.KeyboardLayoutFixer;
import cn.com.weldanex.bone.util.NativeFunction;

import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

public class MainActivity extends Activity {
    public static final String EXTRA_URL = "url";
    private WebView webView;
    private View splash;
    private NativeFunction nativeFunction;
    /**
     * Maps a request code to {granted, denied}; an entry lives only until its result arrives.
     */
    private final SparseArray<Runnable[]> permissionCallbacks = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webview);
        splash = findViewById(R.id.splash);
        // JavaScript and the bridge are set up before loadUrl, so the first page can already call
        // NativeFunction.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        nativeFunction = new NativeFunction(webView, this);
        webView.addJavascriptInterface(nativeFunction, "NativeFunction");
        KeyboardLayoutFixer.attach(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        // The push path reads this flag together with screen state to decide on notifications, so
        // it must mirror whether this activity exists.
        BuguApplication.initialized = true;
        String url = getIntent().getStringExtra(EXTRA_URL);
        webView.loadUrl(TextUtils.isEmpty(url) ? getString(R.string.home_url) : url);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = intent.getStringExtra(EXTRA_URL);
        // A missing or empty url keeps the current page.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        BuguApplication.initialized = false;
        super.onDestroy();
    }

    public void onSplashDone() {
        // Posted to the UI thread because bridge methods are called on a WebView background
        // thread, and views may only be touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                splash.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs granted at once when the permission is already held. Otherwise it stores both callbacks
     * under requestCode and asks Android, and onRequestPermissionsResult later picks one. A second
     * request with the same code before the answer replaces the first pair.
     */
    public void requestPermission(final int requestCode, final String permission, final Runnable granted, final Runnable denied) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    granted.run();
                } else {
                    permissionCallbacks.put(requestCode, new Runnable[]{granted, denied});
                    requestPermissions(new String[]{permission}, requestCode);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Runnable[] callbacks = permissionCallbacks.get(requestCode);
        // Removed before running so each pair fires at most once; a code with no stored pair is
        // ignored.
        permissionCallbacks.remove(requestCode);
        if (callbacks != null) {
            // An empty result, as when the request is cancelled, counts as denied; for
            // grantResults {PERMISSION_DENIED}, granted is false and callbacks[1] runs.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            callbacks[granted ? 0 : 1].run();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks return here, and the page gets no callback.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Taken before the upload starts and passed through into the json the page receives.
        long startTime = System.currentTimeMillis();
        // The camera writes to NativeFunction.imagePath, so this branch does not need data; the
        // album branch needs the picked uri.
        if (requestCode == NativeFunction.RESPONSE_CAMERA) {
            uploadFile(new File(NativeFunction.imagePath), startTime, NativeFunction.Uuid);
        } else if (requestCode == NativeFunction.RESPONSE_ALBUM && data != null && data.getData() != null) {
            try {
                uploadFile(pickedFile(data.getData()), startTime, NativeFunction.Uuid);
            } catch (IOException e) {
                e.printStackTrace();
                // A copy failure is reported like an upload error: error flag "true" with empty
                // content and name.
                onReceiveResource(nativeFunction.spliceImageJson("url", NativeFunction.Uuid, "true", startTime, "", ""));
            }
        }
    }

    // A picked image that is not a plain file is copied into ResourcePaths.imageDir first.
    private File pickedFile(Uri uri) throws IOException {
        // A file: uri already names a readable file, so it is uploaded in place.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        new File(ResourcePaths.imageDir).mkdirs();
        // Each copy gets a new name from the current millis, as bone_<millis>.png, with .png
        // whatever the image type.
        File file = new File(ResourcePaths.imageDir + "bone_" + System.currentTimeMillis() + ".png");
        // try-with-resources closes both streams even when the copy throws; the exception then
        // reaches onActivityResult.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8192-byte blocks until read returns -1; a 20000-byte image takes reads of
            // 8192, 8192 and 3616 bytes.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
        return file;
    }

    /**
     * Posts the file to the upload_url string and reports either outcome to the page under uuid.
     * On success the server's response body s becomes the content, and the file's own name is sent
     * with it.
     */
    public void uploadFile(final File file, final long startTime, final String uuid) {
        FileUploader.upload(this, getString(R.string.upload_url), file, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                onReceiveResource(nativeFunction.spliceImageJson("url", uuid, "false", startTime, s, file.getName()));
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                onReceiveResource(nativeFunction.spliceImageJson("url", uuid, "true", startTime, "", ""));
            }
        });
    }

    private void onReceiveResource(String json) {
        // The json is placed inside single quotes in a javascript: url, so the page receives it as
        // one string argument.
        webView.loadUrl("javascript:nativeCallBackMethods.onReceiveResource('" + json + "')");
    }
}
