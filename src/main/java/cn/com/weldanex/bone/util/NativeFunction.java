/*
 * A bridge object whose @JavascriptInterface methods the WebView page calls, either directly on
 * native features or through MainActivity for intents, permissions and uploads. Those methods run
 * off the UI thread, so most replies are posted to the WebView and delivered as "javascript:"
 * calls into nativeCallBackMethods. State that must survive between calls sits in fields: the
 * request uuid and camera path are static, and the recorder and its file belong to the instance.
 * Recording needs startRecording first and finishRecording afterwards.
 */
package cn.com.weldanex.bone.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.com.weldanex.bone.BuguApplication;
import cn.com.weldanex.bone.ResourcePaths;
import cn.com.weldanex.bone.activty.MainActivity;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeFunction {

    private MainActivity activity;
    public static final int RESPONSE_CAMERA = 10001;
    public static final int RESPONSE_ALBUM = 10002;
    /**
     * Static but assigned through the constructor, so the most recently constructed bridge decides
     * which WebView every instance replies to.
     */
    public static WebView mWebView;
    public static String imagePath = "";
    public static String typeOfInvokeWX = "shared";
    public static String Uuid = "";
    private String path;
    private File audioFile;
    MP3Recorder mRecorder;
    private final String FILE_UPLOAD_TYPE = "IMUpload";
    AVIMClient client;


    public NativeFunction(WebView mWebView, MainActivity activity) {
        this.mWebView = mWebView;
        this.activity = activity;
    }

    /**
     * Leaves activity null and keeps whatever WebView a previous construction stored.
     */
    public NativeFunction() {
    }

    private void invokeCamera() {
        //激活相机
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(ResourcePaths.imageDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Each capture gets a new name of the form bone_<millis>.png. The path is kept static so
        // it can be read once the camera returns its result.
        imagePath = ResourcePaths.imageDir + "bone_" + System.currentTimeMillis() + ".png";
        Uri mUri = Uri.fromFile(new File(imagePath));
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        activity.startActivityForResult(openCameraIntent, RESPONSE_CAMERA);
    }

    private void invokePhoto() {
        Intent pictureIntent = new Intent(Intent.ACTION_PICK);
        pictureIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(pictureIntent, RESPONSE_ALBUM);
    }

    private void invokeRecording() {
        try {
            // Only one recording runs at a time. A recording still in progress is stopped and its
            // file deleted before a new one starts.
            if (mRecorder != null && mRecorder.isRecording()) {
                mRecorder.stop();
                mRecorder = null;
                audioFile.delete();
                audioFile = null;
            }
            File file = new File(ResourcePaths.audioDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Same millisecond naming as photos, here record_<millis>.mp3.
            path = ResourcePaths.audioDir + "record_" + System.currentTimeMillis() + ".mp3";
            audioFile = new File(path);
            mRecorder = new MP3Recorder(audioFile);
            mRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void webViewLoadSuccess() {
        activity.onSplashDone();
    }

    @JavascriptInterface
    public void callUp(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        activity.startActivity(intent);
    }

    //weChat bind
    @JavascriptInterface
    public void bindWX() {
        typeOfInvokeWX = "bind";
        WeChatHelper helper;
        helper = WeChatHelper.getInstance(activity);
        helper.sendAuthRequest();
    }

    @JavascriptInterface
    public void camera(String uuid) {
        Uuid = uuid;
        // requestCode 1 is shared with album and startRecording. The second runnable reports to
        // the page which resource type could not be opened.
        activity.requestPermission(1, Manifest.permission.CAMERA, new Runnable() {
                    @Override
                    public void run() {
                        invokeCamera();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Built by hand with unquoted keys, then wrapped in single quotes inside
                        // the JavaScript call.
                        String jsonString = "{timestamp:" + System.currentTimeMillis() + ",type: \"camera\"}";
                        // Camera and album call a global setUpNotOpen, while the microphone case
                        // calls nativeCallBackMethods.setUpNotOpen.
                        mWebView.loadUrl("javascript:setUpNotOpen('" + jsonString + "')");

                    }
                }
        );
    }

    @JavascriptInterface
    public void downloadNewApp(String url) {
        ApkUpdater apkUpdater = new ApkUpdater(activity, mWebView);
        apkUpdater.download(url);
    }

    @JavascriptInterface
    public void album(String uuid) {
        Uuid = uuid;
        activity.requestPermission(1, Manifest.permission.CAMERA, new Runnable() {
                    @Override
                    public void run() {
                        invokePhoto();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        String jsonString = "{timestamp:" + System.currentTimeMillis() + ",type: \"photoLibrary\"}";
                        mWebView.loadUrl("javascript:setUpNotOpen('" + jsonString + "')");
                    }
                }
        );
    }

    @JavascriptInterface
    public void shareToWX(String way, String title, String description, String url) {
        typeOfInvokeWX = "shared";
        WeChatHelper helper;
        helper = WeChatHelper.getInstance(activity);
        // The string "0" selects a chat session. Any other value shares to the timeline.
        helper.shareWebpage(way.equals("0"), url, title, description);
    }

    /**
     * The start time goes into fileId, errorMessage is always empty, and a failed put is only
     * logged, so the partly built object is still returned.
     */
    public String spliceImageJson(String type, String uuid, String error, final long startTime, String ByteDate, String urlName) {
        JSONObject info = new JSONObject();
        try {
            info.put("type", type);
            info.put("callbackParamUuid", uuid);
            info.put("error", error);
            info.put("errorMessage", "");
            info.put("fileId", startTime);
            info.put("fileName", urlName);
            info.put("fileContent", ByteDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    @JavascriptInterface
    public void exitApp() {
        activity.finish();
    }

    @JavascriptInterface
    public void getPushToken() {
        // Captured before posting, so the page gets the value as it was at call time, or "null" if
        // objectId is unset.
        final String pushToken = BuguApplication.objectId;
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:nativeCallBackMethods.onReceivePushToken('" + pushToken + "')");
            }
        });
    }

    @JavascriptInterface
    public void startRecording() {
        activity.requestPermission(1, Manifest.permission.RECORD_AUDIO, new Runnable() {
                    @Override
                    public void run() {
                        invokeRecording();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        String jsonString = "{timestamp:" + System.currentTimeMillis() + ",type: \"microphone\"}";
                        mWebView.loadUrl("javascript:nativeCallBackMethods.setUpNotOpen('" + jsonString + "')");
                    }
                }
        );
    }

    @JavascriptInterface
    public void finishRecording(final String uuid) {
        // Without a prior startRecording this does nothing, and the page gets no reply.
        if (mRecorder != null) {
            mRecorder.stop();
            final long startTime = System.currentTimeMillis();
            // A missing or empty recording is reported with error "true" and empty content instead
            // of being uploaded.
            if (audioFile == null || audioFile.length() == 0) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:nativeCallBackMethods.onReceiveResource('" + spliceImageJson("url", uuid, "true", startTime, "", "") + "')");
                    }

                });

            } else {
                // Defers the upload by 200 ms on the timer's own thread. The timer is cancelled
                // after its single run so its thread can end.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // mRecorder and audioFile stay set after this. Because the stopped
                        // recorder no longer reports recording, the next startRecording keeps this
                        // file instead of deleting it.
                        activity.uploadFile(audioFile, startTime, uuid);
                        timer.cancel();
                    }
                }, 200);
            }
        }

    }

    @JavascriptInterface
    public void getPhoneInformation() {
        String net = "network";
        double longitude = 0;
        double latitude = 0;
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Uses only the network provider's cached fix. When there is none, 0 and 0 are sent.
        Location location = locationManager.getLastKnownLocation(net);
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }

        final JSONObject info = new JSONObject();
        try {
            info.put("longitude", longitude);
            info.put("latitude", latitude);
            info.put("deviceName", android.os.Build.MANUFACTURER);
            info.put("systemName", "安卓");
            info.put("systemVersion", android.os.Build.VERSION.RELEASE);
            info.put("appVersion", BuguApplication.versionName);
            info.put("deviceToken", android.os.Build.SERIAL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mWebView.post(new Runnable() {
            @Override
            public void run() {

                // The JSON text goes inside single quotes in the JavaScript call.
                mWebView.loadUrl("javascript:nativeCallBackMethods.onReceiveDeviceInfo('" + info.toString() + "')");
            }

        });
    }

    @JavascriptInterface
    public void loginLeanCloud(String clientId) {
        // Kept in a field so that logout can close the same client.
        client = AVIMClient.getInstance(clientId);
        client.open(new AVIMClientCallback() {

            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (null == e) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:nativeCallBackMethods.onLoginLeanCloudSuccess()");
                        }

                    });
                } else {
                    e.printStackTrace();
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:nativeCallBackMethods.onLoginLeanCloudFailed()");
                        }

                    });
                }
            }
        });
    }

    @JavascriptInterface
    public void logout() {
        if (client != null) {
            // The close result is ignored, and client stays set afterwards.
            client.close(new AVIMClientCallback() {

                @Override
                public void done(AVIMClient avimClient, AVIMException e) {

                }
            });
        }
    }

    @JavascriptInterface
    public void openSetUp() {
        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void refreshWebView() {
        // reload must run on the WebView's thread, hence the post.
        mWebView.post(new Runnable() {

            @Override
            public void run() {
                mWebView.reload();
            }
        });
    }

}
