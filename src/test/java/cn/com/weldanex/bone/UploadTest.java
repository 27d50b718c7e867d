/*
 * Runs each way a file reaches the upload server: camera photo, album pick, recorded voice and
 * server error, plus a refused permission. A MockWebServer on port 8080 takes each upload at
 * /upload. Each test reads the multipart body the server received and the json the page was then
 * sent.
 */
package cn.com.weldanex.bone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import cn.com.weldanex.bone.util.NativeFunction;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;

public class UploadTest extends AppTestBase {
    /**
     * One server per test, started in startServer and shut down in stopServer.
     */
    private final MockWebServer server = new MockWebServer();

    // Android's media store, which gives the camera a content: uri for the app's file: one (target SDK < 30).
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void startServer() throws Exception {
        // Fixed at port 8080, where the uploads arrive at /upload.
        server.start(8080);
        // Registers the provider under the media authority, the one its content: uris use.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        // Clears the fake audio source so it does not carry over into other tests.
        ShadowAudioRecord.clearSource();
    }

    private void grant(String permission) {
        // Granting ahead of time makes requestPermission run the granted callback at once, with no
        // request.
        shadowOf(activity.getApplication()).grantPermissions(permission);
    }

    // The upload that reached the server, as text.
    private String upload() throws Exception {
        // Waits up to 10 s for the multipart request the app sent.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/upload", request.getPath());
        return request.getBody().readUtf8();
    }

    // The json that the page is sent for the upload.
    private JSONObject pageJson() throws Exception {
        String url = awaitUrl("javascript:nativeCallBackMethods.onReceiveResource('");
        // The json sits between "('" and the closing "')", the same extraction used for device
        // info.
        return new JSONObject(url.substring(url.indexOf("('") + 2, url.length() - 2));
    }

    @Test
    public void cameraPhotoIsUploaded() throws Exception {
        server.enqueue(new MockResponse().setBody("http://files/photo.png"));
        grant(Manifest.permission.CAMERA);
        // uuid-1 comes back as callbackParamUuid, which ties the answer to this call.
        bridge.camera("uuid-1");
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Writes the photo bytes to NativeFunction.imagePath, the file onActivityResult uploads
        // for a camera result.
        try (FileOutputStream photo = new FileOutputStream(NativeFunction.imagePath)) {
            photo.write("camera photo".getBytes());
        }
        // RESULT_OK with null data: the camera branch reads only the file.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        String name = new File(NativeFunction.imagePath).getName();
        String body = upload();
        // The multipart part is named fileInputStream and carries the file's own name.
        assertTrue(body.contains("name=\"fileInputStream\"; filename=\"" + name) && body.contains("camera photo"));
        JSONObject json = pageJson();
        assertEquals("uuid-1", json.getString("callbackParamUuid"));
        assertEquals("false", json.getString("error"));
        // fileContent is the server's response body, and fileName is the uploaded file's name.
        assertEquals("http://files/photo.png", json.getString("fileContent"));
        assertEquals(name, json.getString("fileName"));
    }

    @Test
    public void albumImageIsCopiedAndUploaded() throws Exception {
        server.enqueue(new MockResponse().setBody("http://files/album.png"));
        grant(Manifest.permission.CAMERA);
        bridge.album("uuid-2");
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content: uri is served from memory, so pickedFile takes the copy path instead of the
        // file: shortcut.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("album image".getBytes()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(upload().contains("album image"));
        JSONObject json = pageJson();
        assertEquals("uuid-2", json.getString("callbackParamUuid"));
        assertEquals("http://files/album.png", json.getString("fileContent"));
    }

    @Test
    public void voiceMessageIsRecordedAsMp3AndUploaded() throws Exception {
        server.enqueue(new MockResponse().setBody("http://files/voice.mp3"));
        final AtomicInteger supplied = new AtomicInteger();
        // Each read fills the buffer with 16-bit samples of a sine with amplitude 8000, low byte
        // first. It returns 0 once 32000 bytes have been given.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                if (supplied.get() >= 32000) {
                    return 0;
                }
                for (int i = 0; i + 1 < size; i += 2) {
                    // The phase continues from the bytes supplied so far, so the wave runs on
                    // across reads; a sample of 8000 becomes bytes 0x40 then 0x1F.
                    short sample = (short) (8000 * Math.sin((supplied.get() + i) / 10.0));
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                // Counts whole reads, so the total may pass 32000 by up to one buffer.
                supplied.addAndGet(size);
                return size;
            }
        });
        grant(Manifest.permission.RECORD_AUDIO);
        bridge.startRecording();
        // Waits up to 500 × 10 ms for the source to run out before finishing the recording.
        for (int i = 0; i < 500 && supplied.get() < 32000; i++) {
            Thread.sleep(10);
        }
        bridge.finishRecording("uuid-3");
        okio.ByteString body = server.takeRequest(10, TimeUnit.SECONDS).getBody().readByteString();
        // (?s) lets .* span the body's line breaks; the name must be record_ followed by digits
        // and .mp3.
        assertTrue(body.utf8().matches("(?s).*name=\"fileInputStream\"; filename=\"record_\\d+\\.mp3\".*"));
        // The marker bytes must sit after index 0, inside the body and not at its very start.
        assertTrue(body.indexOf(okio.ByteString.of((byte) 0xFF, (byte) 0xF3)) > 0);
        assertEquals("http://files/voice.mp3", pageJson().getString("fileContent"));
    }

    @Test
    public void refusedPermissionTellsThePage() {
        // No permission is granted here, so camera must ask Android for CAMERA.
        bridge.camera("uuid-4");
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Answers with a denial under request code 1, the code the camera request is stored under.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial the page gets setUpNotOpen with a timestamp and type "camera".
        assertTrue(shadowOf(webView).getLastLoadedUrl().matches("javascript:setUpNotOpen\\('\\{timestamp:\\d+,type: \"camera\"}'\\)"));
    }

    @Test
    public void serverErrorGivesTheErrorJson() throws Exception {
        // A 500 status makes the upload callback take its error path.
        server.enqueue(new MockResponse().setResponseCode(500));
        File file = File.createTempFile("voice", ".mp3");
        // startTime 42 comes back as fileId, so the answer can be matched to its upload.
        activity.uploadFile(file, 42, "uuid-5");
        assertTrue(upload().contains(file.getName()));
        JSONObject json = pageJson();
        assertEquals("true", json.getString("error"));
        assertEquals("", json.getString("fileContent"));
        assertEquals(42, json.getLong("fileId"));
    }
}
