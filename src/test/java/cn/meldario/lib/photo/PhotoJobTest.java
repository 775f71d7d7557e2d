/*
 * Runs the photo bridge's jobs against a MockWebServer that answers the access-token request with
 * an OSS token, accepts the PUT of the object, and answers the notify request, recording each
 * request's method and path. setUp clears FileProvider's cache, grants the camera and storage
 * permissions, starts the app's modules, and attaches the bridge to a FakePage carrying the photo
 * web callback. Each test starts a job and takes the intent started for result, passing the
 * permission screen first. It then writes a JPEG where the picker or camera would, hands the
 * result back, and parses the onSelectPictureCallback script.
 */
package cn.meldario.lib.photo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.meldario.lib.FakePage;
import com.gardevik.hyzmvp.R;
import cn.meldario.lib.photo.activity.WitnessPhotoActivity;
import cn.meldario.lib.photo.jsinterface.PhotoJSInterface;
import cn.meldario.lib.photo.picker.GlideImageLoader;
import cn.meldario.lib.photo.webview.PhotoWebCallback;
import cn.talrolor.lib.network.client.NetworkManager;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.file.CacheDirs;
import cn.talrolor.lib.util.utils.DomainManager;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A picture picked from the gallery or taken with the camera is compressed,
 * uploaded (token, then OSS, then notify) to the local server, and the page is told.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobTest {

    /**
     * The %d is the actionType: the tests use 2 for the album, expecting ACTION_PICK, and 1 for
     * the camera, expecting ACTION_IMAGE_CAPTURE.
     */
    private static final String PARAMS = "{\"actionType\":%d,\"ownerType\":1,\"userId\":\"u1\",\"companyId\":\"c1\","
            + "\"businessType\":\"witness\",\"resourceType\":2}";

    private MockWebServer server;
    /**
     * Filled in arrival order by the dispatcher, so the assertions can check the token, PUT,
     * notify sequence and the request count.
     */
    private final List<String> paths = new ArrayList<>();
    /**
     * When false, the token answer carries no endpoint, for the test of the configured endpoint.
     */
    private boolean tokenHasEndpoint = true;
    private Application app;
    private FragmentActivity activity;
    private FakePage page;
    private PhotoJSInterface bridge;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches each authority's roots statically; every test has a new data dir
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                paths.add(request.getMethod() + " " + path);
                if (path.startsWith(PhotoExtension.ACCESS_TOKEN_PATH)) {
                    JSONObject token = new JSONObject();
                    token.put("ossType", 1);
                    token.put("serverToken", "server-token-1");
                    if (tokenHasEndpoint) {
                        // The endpoint points back at this server, so the upload of bucket
                        // "bucket" and key "app/photo.jpg" arrives as /bucket/app/photo.jpg.
                        token.put("endpoint", server.url("/").toString().replaceAll("/$", ""));
                    }
                    token.put("bucketName", "bucket");
                    token.put("objectKey", "app/photo.jpg");
                    token.put("accessKeyId", "key-id");
                    token.put("accessKeySecret", "key-secret");
                    token.put("securityToken", "sts");
                    return new MockResponse().setBody(token.toJSONString());
                }
                if (path.startsWith("/bucket/app/photo.jpg")) {
                    return new MockResponse().setResponseCode(200);
                }
                if (path.startsWith(PhotoExtension.NOTIFY_PATH)) {
                    return new MockResponse().setBody("{\"success\":true}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        DomainManager.setApiDomain(server.url("/").toString().replaceAll("/$", ""));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // start-up as the app runs it: the request client, the activity stack, then this module
        HttpRequest.HttpRequestBuilder.init(app, null);
        NetworkManager.init(new okhttp3.OkHttpClient.Builder());
        app.registerActivityLifecycleCallbacks(ActivityStack.getInstance().getLifecycleCallbacks());
        new PhotoExtension().onCreate(app, app.getPackageName(), true);

        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        page = new FakePage(activity);
        page.addJSMethod(new PhotoWebCallback());
        bridge = page.attach(new PhotoJSInterface());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Writes a 64×48 red JPEG at quality 90, creating missing parent directories, and returns the
     * same file.
     */
    private File image(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /**
     * Waits up to 3000 × 20 ms, idling the main looper, for the page to get
     * onSelectPictureCallback; fails the test if nothing arrives.
     */
    private String awaitCallback() {
        for (int i = 0; i < 3000 && page.lastScript("lib.appPhoto.onSelectPictureCallback") == null; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        String script = page.lastScript("lib.appPhoto.onSelectPictureCallback");
        assertNotNull("page got no callback", script);
        return script;
    }

    private JSONObject fileInfo(String script) {
        // Takes the text after the last ", '" up to the last "')", which is the third argument.
        // For example, (true, '', '{"url":…}') yields the JSON object.
        String json = script.substring(script.lastIndexOf(", '") + 3, script.lastIndexOf("')"));
        return JSON.parseObject(json);
    }

    /** Dexter's permission screen, when the camera permission is asked, answers at once as all are granted. */
    @SuppressWarnings("unchecked")
    private void passPermissionScreen(Activity from) throws Exception {
        // Tries up to 50 times, checking the activity's queue and then the application's. It uses
        // peek so that intents which are not the permission screen stay queued for nextForResult,
        // and it returns quietly if no such screen appears.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(from).peekNextStartedActivity();
            if (started == null) {
                started = shadowOf(app).peekNextStartedActivity();
            }
            if (started != null && started.getComponent() != null
                    && started.getComponent().getClassName().contains("dexter")) {
                // The screen's intent is consumed here and the screen is built with setup, so it
                // runs and answers the request before the job continues.
                shadowOf(from).getNextStartedActivity();
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
                Robolectric.buildActivity(type, started).setup();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
    }

    /** Where the camera is told to write (the platform moves EXTRA_OUTPUT into the clip data). */
    private static Uri outputOf(Intent capture) {
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Falls back to the first clip data item when the extra is absent.
        if (output == null && capture.getClipData() != null) {
            output = capture.getClipData().getItemAt(0).getUri();
        }
        return output;
    }

    /**
     * Passes any permission screen first, then polls up to 6000 × 10 ms for the next intent
     * started for result; returns null if none appears.
     */
    private Intent nextForResult(Activity activity) throws Exception {
        passPermissionScreen(activity);
        for (int i = 0; i < 6000; i++) {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null) {
                return next.intent;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void albumPictureIsUploadedThroughTokenOssAndNotify() throws Exception {
        bridge.selectPicture(String.format(PARAMS, 2));
        Intent pick = nextForResult(activity);
        assertNotNull(pick);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picked = image(new File(app.getFilesDir(), "gallery/picked.jpg"));
        // 1000 is the album's request code; the result data is the picked file's URI.
        bridge.onActivityResult(1000, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        String script = awaitCallback();
        assertTrue(script, script.startsWith("lib.appPhoto.onSelectPictureCallback(true, ''"));
        JSONObject info = fileInfo(script);
        // The reported URL is the token's endpoint followed by /bucket/objectKey.
        assertEquals(server.url("/bucket/app/photo.jpg").toString(), info.getString("url"));
        assertEquals(".jpg", info.getString("fileSuffix"));
        // 32 characters is the hex form of a 128-bit MD5 digest.
        assertEquals(32, info.getString("md5").length());
        // The three requests must come in this order: token, then the PUT to OSS, then notify.
        assertTrue(paths.toString(), paths.get(0).startsWith("POST " + PhotoExtension.ACCESS_TOKEN_PATH));
        assertEquals("PUT /bucket/app/photo.jpg", paths.get(1));
        assertTrue(paths.toString(), paths.get(2).startsWith("POST " + PhotoExtension.NOTIFY_PATH));
        // takeRequest returns requests in arrival order, so this is the token request and the next
        // one is the PUT.
        RecordedRequest tokenRequest = server.takeRequest();
        JSONObject resource = JSON.parseObject(tokenRequest.getBody().readUtf8()).getJSONArray("resources").getJSONObject(0);
        assertEquals("u1", resource.getString("ownerId"));
        assertEquals("witness", resource.getString("businessType"));
        RecordedRequest put = server.takeRequest();
        // The upload is signed with the token's accessKeyId in an "OSS id:signature" header and
        // carries its securityToken in x-oss-security-token.
        assertTrue(put.getHeader("Authorization").startsWith("OSS key-id:"));
        assertEquals("sts", put.getHeader("x-oss-security-token"));
    }

    @Test
    public void cameraPhotoIsUploadedAndCancelAnswersFalse() throws Exception {
        bridge.selectPicture(String.format(PARAMS, 1));
        Intent capture = nextForResult(activity);
        assertNotNull(capture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera result carries no data, so the shot is written as a file named by the output
        // URI's last segment, inside the upload cache directory.
        Uri output = outputOf(capture);
        // the camera app writes the shot where it was told to
        image(new File(CacheDirs.getDir(app, "file_upload"), output.getLastPathSegment()));
        // 1001 is the camera's request code; with null data the bridge has to find the shot where
        // it told the camera to write.
        bridge.onActivityResult(1001, Activity.RESULT_OK, null);
        assertTrue(awaitCallback().startsWith("lib.appPhoto.onSelectPictureCallback(true, ''"));

        // Scripts are cleared and a new bridge is attached, so the cancel answer is not confused
        // with the first job's.
        page.scripts.clear();
        PhotoJSInterface again = page.attach(new PhotoJSInterface());
        again.selectPicture(String.format(PARAMS, 1));
        assertNotNull(nextForResult(activity));
        // A cancelled capture answers false with the cancel message and an empty third argument.
        again.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertEquals("lib.appPhoto.onSelectPictureCallback(false, '用户取消', '');", awaitCallback());
    }

    /** The album's GIF loader decodes a GIF as an animation, not as a still picture. */
    @Test
    public void gifLoaderShowsGifAsAnimation() throws Exception {
        // Written to the activity's cache directory, where Glide can read it by path.
        File gif = new File(activity.getCacheDir(), "one.gif");
        FileOutputStream out = new FileOutputStream(gif);
        out.write(Base64.decode("R0lGODlhAQABAIAAAP///wAAACwAAAAAAQABAAACAkQBADs=", Base64.DEFAULT));
        out.close();
        ImageView view = new ImageView(activity);
        // A fixed layout size lets Glide pick a target size without waiting for a layout pass.
        view.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
        GlideImageLoader.getInstance().loadGifImage(activity, gif.getPath(), view);
        // Glide decodes off the main thread and sets the drawable through the main looper, so it
        // is idled for up to 300 × 20 ms.
        for (int i = 0; i < 300 && view.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        Drawable shown = view.getDrawable();
        // A crossfade wraps the image in a TransitionDrawable; layer 1 is the image being faded
        // in.
        if (shown instanceof TransitionDrawable) {
            shown = ((TransitionDrawable) shown).getDrawable(1);
        }
        assertTrue(String.valueOf(shown), shown instanceof GifDrawable);
    }

    @Test
    public void witnessPageOpensAndAnswersThePage() throws Exception {
        bridge.goWitnessPage(String.format(PARAMS, 1));
        // The witness page is read from the application's started queue and must be the
        // WitnessPhotoActivity.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WitnessPhotoActivity.class.getName(), open.getComponent().getClassName());

        WitnessPhotoActivity witness = Robolectric.buildActivity(WitnessPhotoActivity.class, open).setup().get();
        // leaving the witness page without a photo answers the page and closes it
        witness.findViewById(cn.talrolor.lib.qrcode.R.id.layout_toolbar_iv_back).performClick();
        assertEquals("lib.appPhoto.onSelectPictureCallback(false, '用户取消', '');", awaitCallback());
        assertTrue(witness.isFinishing());
    }

    @Test
    public void witnessPhotoIsUploadedAndAnswersThePage() throws Exception {
        bridge.goWitnessPage(String.format(PARAMS, 1));
        // taken from the for-result queue too, so the next one read there is the camera's
        WitnessPhotoActivity witness = Robolectric.buildActivity(WitnessPhotoActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        // The take button starts the camera for result from the witness activity, so nextForResult
        // reads the witness's queue.
        witness.findViewById(R.id.lib_photo_witness_take_btn).performClick();
        Intent capture = nextForResult(witness);
        assertNotNull(capture);
        image(new File(CacheDirs.getDir(app, "file_upload"), outputOf(capture).getLastPathSegment()));
        // Hands the capture result straight to the witness activity, which is expected to upload,
        // answer the page and finish.
        shadowOf(witness).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(awaitCallback().startsWith("lib.appPhoto.onSelectPictureCallback(true, ''"));
        assertTrue(witness.isFinishing());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void badParametersAnswerFalseWithTheMessage() {
        // Unlike PARAMS, this lacks companyId and businessType, and is expected to be rejected
        // just like text that is not JSON.
        bridge.selectPicture("{\"actionType\":2,\"ownerType\":1,\"userId\":\"u1\",\"resourceType\":2}");
        assertEquals("lib.appPhoto.onSelectPictureCallback(false, '参数不合法', '');", awaitCallback());
        page.scripts.clear();
        page.attach(new PhotoJSInterface()).selectPicture("not json");
        assertEquals("lib.appPhoto.onSelectPictureCallback(false, '参数不合法', '');", awaitCallback());
    }

    @Test
    public void uploadGoesToTheTokensEndpointElseTheConfiguredOne() throws Exception {
        // without an endpoint in the token answer the configured one ("" at start-up) is used: no upload
        tokenHasEndpoint = false;
        bridge.selectPicture(String.format(PARAMS, 2));
        assertNotNull(nextForResult(activity));
        File picked = image(new File(app.getFilesDir(), "gallery/a.jpg"));
        bridge.onActivityResult(1000, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("lib.appPhoto.onSelectPictureCallback(false, '上传失败', '');", awaitCallback());
        // Only the token request reaches the server; neither the upload nor notify follows.
        assertEquals(paths.toString(), 1, paths.size());
    }
}
