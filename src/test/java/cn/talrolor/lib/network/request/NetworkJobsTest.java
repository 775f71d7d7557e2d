/*
 * Sends requests through HttpRequestBuilder to a MockWebServer, with the network node set up as
 * the app sets it up and the token "old-token" and user "u1" in the session. Each test checks one
 * kind of job: GET and JSON POST headers plus the mapping of a connection failure; a multipart
 * upload and a Range-resumed download with progress; serial and parallel request groups; and a 401
 * answer that triggers a token refresh and one re-run. Callbacks arrive from other threads and
 * append to lists. The static await polls a list's size while running the main looper. Recorded
 * requests are matched to calls by the server's arrival order.
 */
package cn.talrolor.lib.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.annotation.NonNull;

import com.gardevik.appproduct.application.EnvNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.talrolor.extension.base.LoginTokenExtension;
import cn.talrolor.lib.network.R;
import cn.talrolor.lib.network.client.NetworkManager;
import cn.talrolor.lib.network.group.RequestGroup;
import cn.talrolor.lib.network.group.RequestGroupListener;
import cn.talrolor.lib.network.group.impl.RequestGroupFactory;
import cn.talrolor.lib.network.group.result.ResultSnapshot;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.listener.ProgressListener;
import cn.talrolor.lib.network.request.model.BodyFormat;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.network.request.model.RequestType;
import cn.talrolor.lib.network.request.model.ResultCode;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.UserSession;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * Requests through HttpRequestBuilder against a local server, with the network
 * node (LoginTokenExtension) started as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    private MockWebServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.start();
        // The API domain is set with its scheme, while defaultApiDomain gets bare host:port; both
        // point at this server.
        DomainManager.setApiDomain("http://" + server.getHostName() + ":" + server.getPort());
        DomainManager.defaultApiDomain = server.getHostName() + ":" + server.getPort();
        // static state outlives one test: keep exactly one response interceptor of the node
        RequestInterceptors.getInterceptors().clear();
        new LoginTokenExtension().onCreate(app, app.getPackageName(), true);
        // The first test expects this token in Authorization, and the refresh test expects "u1" in
        // the refresh body.
        UserSession.setAuthToken("old-token");
        UserSession.setUserId("u1");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** GET and JSON POST carry the auth and common headers; an unreachable server reports its failure. */
    @Test
    public void getAndJsonPostReachServerWithHeadersAndFailureIsReported() throws Exception {
        assertNotNull(NetworkManager.getClient());
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":\"g\"}"));
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":\"p\"}"));

        List<HttpResponse> got = new ArrayList<>();
        new HttpRequest.HttpRequestBuilder().url(DomainManager.getApiUrl("/a/get")).method(HttpMethod.HttpGet)
                .param("q", "x y").callback(collect(got)).build().execute();
        // Waits for the callback before takeRequest, so the request is sure to be recorded.
        await(got, 1);
        RecordedRequest get = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/a/get?q=x+y", get.getPath());
        assertEquals("old-token", get.getHeader("Authorization"));
        assertEquals("android", get.getHeader("platform"));
        assertTrue(got.get(0).isSuccess());
        assertEquals(0, got.get(0).getCode());
        assertEquals("{\"code\":0,\"data\":\"g\"}", got.get(0).data);
        assertEquals(200, got.get(0).statusCode);

        // HttpsPost still goes out as a plain POST to this http server.
        new HttpRequest.HttpRequestBuilder().url(DomainManager.getApiUrl("/a/post")).method(HttpMethod.HttpsPost)
                .body(RequestBody.create(BodyFormat.JSON, "{\"k\":1}")).callback(collect(got)).build().execute();
        await(got, 2);
        RecordedRequest post = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", post.getMethod());
        assertEquals("{\"k\":1}", post.getBody().readUtf8());
        // startsWith allows a charset suffix after the media type.
        assertTrue(post.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("old-token", post.getHeader("Authorization"));
        assertEquals(ResultCode.Success, got.get(1).resultCode);

        // With the server gone the connection is refused; the test expects that reported as
        // Timeout with the lib_network_net_msg10 text. The request below sets no method.
        server.shutdown();
        new HttpRequest.HttpRequestBuilder().url(DomainManager.getApiUrl("/a/get")).callback(collect(got)).build().execute();
        await(got, 3);
        assertEquals(ResultCode.Timeout, got.get(2).code);
        assertEquals(app.getString(R.string.lib_network_net_msg10), got.get(2).getErrorMessage());
    }

    /** A multipart upload and a resumed download report progress and their result. */
    @Test
    public void uploadAndResumableDownloadReportProgressAndResult() throws Exception {
        File a = tempFile("a.txt", "hello");
        File b = tempFile("b.txt", "world!");
        server.enqueue(new MockResponse().setBody("{\"success\":true}"));
        final List<HttpResponse> got = new ArrayList<>();
        final List<long[]> progress = new ArrayList<>();
        new HttpRequest.HttpRequestBuilder().url(DomainManager.getApiUrl("/setup/makeFeedback"))
                .requestType(RequestType.UploadFile).method(HttpMethod.HttpPost)
                .addParam("content", "text").addFiles(Arrays.asList(a, b)).fileKey("file").mediaType("*/*")
                .setListener(progressTo(got, progress)).build().execute();
        await(got, 1);
        String multipart = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        assertTrue(multipart.contains("name=\"content\""));
        assertTrue(multipart.contains("filename=\"a.txt\"") && multipart.contains("filename=\"b.txt\""));
        assertTrue(got.get(0).isSuccessful());
        long[] last = progress.get(progress.size() - 1);
        // The last report has loaded equal to total, meaning the whole multipart body was counted.
        assertEquals(last[1], last[0]);

        // The target already holds 4 bytes, so the download sends "bytes=4-". The 206 body
        // "456789" is appended, giving "0123456789", and progress ends at 10 of 10, which counts
        // the bytes already present.
        File target = tempFile("app.apk", "0123");
        server.enqueue(new MockResponse().setResponseCode(206).addHeader("Accept-Ranges", "bytes").setBody("456789"));
        progress.clear();
        new HttpRequest.HttpRequestBuilder().url(DomainManager.getApiUrl("/file/app.apk"))
                .requestType(RequestType.DownloadFile).saveFile(target)
                .progressListener(progressTo(got, progress)).build().execute();
        await(got, 2);
        assertEquals("bytes=4-", server.takeRequest(5, TimeUnit.SECONDS).getHeader("Range"));
        assertEquals(ResultCode.Success, got.get(1).code);
        assertEquals("0123456789", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        assertEquals(10L, progress.get(progress.size() - 1)[0]);
        assertEquals(10L, progress.get(progress.size() - 1)[1]);
    }

    /** Serial and parallel groups report once; serial stops at the first failure. */
    @Test
    public void serialAndParallelGroupsReportOnce() throws Exception {
        // A Vector because the dispatcher adds paths on the server thread while the test reads
        // them.
        final List<String> paths = new java.util.Vector<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                if (request.getPath().startsWith("/bad")) {
                    // Closes the connection without an answer; the group records this as Timeout.
                    return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                }
                return new MockResponse().setBody("{\"code\":0}");
            }
        });
        GroupRecorder serial = new GroupRecorder();
        RequestGroup s = RequestGroupFactory.newSerialGroup("serial");
        s.setListener(serial);
        // /ok1 succeeds, /bad fails, and /ok2 is never sent, so its result keeps the Default code.
        s.execute(builder("/ok1"), builder("/bad"), builder("/ok2"));
        await(serial.completed, 1);
        Map<String, HttpResponse> results = serial.completed.get(0).getResults();
        // Results are keyed by the full request URL, not by the path.
        assertEquals(ResultCode.Success, results.get(DomainManager.getApiUrl("/ok1")).code);
        assertEquals(ResultCode.Timeout, results.get(DomainManager.getApiUrl("/bad")).code);
        assertEquals(ResultCode.Default, results.get(DomainManager.getApiUrl("/ok2")).code);
        assertTrue(paths.contains("/ok1") && paths.contains("/bad") && !paths.contains("/ok2"));

        GroupRecorder parallel = new GroupRecorder();
        RequestGroup p = RequestGroupFactory.newParallelGroup("parallel");
        p.setListener(parallel);
        p.execute(builder("/p1"), builder("/p2"));
        await(parallel.completed, 1);
        // Keeps the looper running after the first completion so a second onGroupComplete would be
        // caught.
        idle(300);
        assertEquals(1, parallel.completed.size());
        // Counts onRequestResult calls: one per request in the group.
        assertEquals(2, parallel.results);
        assertEquals(2, parallel.completed.get(0).getResults().size());
        assertTrue(paths.contains("/p1") && paths.contains("/p2"));
    }

    /**
     * With the domains as EnvNode sets them under the setting app.server (README), here this
     * server: a 401 answer refreshes the token, stores it and the request succeeds on its re-run.
     */
    @Test
    public void unauthorizedAnswerRefreshesTokenAndRerunsRequest() throws Exception {
        // setProperty returns the old value, which is put back right after EnvNode has read the
        // setting.
        String setting = System.setProperty("app.server", server.url("/").toString());
        // EnvNode's domains place API paths under "/autarky-api/app", as the re-run's path below
        // shows.
        new EnvNode().onCreate(app, app.getPackageName(), true);
        System.setProperty("app.server", setting);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The public-key and refresh calls succeed, and refresh returns "new-token" in a
                // header. Only requests carrying that token get code 0; all others get 401.
                if (path.startsWith("/autarky-api/app/commonlogin/getPublicKey")) {
                    return new MockResponse().setBody("{\"code\":0,\"data\":\"pk\"}");
                }
                if (path.startsWith("/autarky-api/app/commonlogin/refreshLogin")) {
                    return new MockResponse().addHeader("Authorization", "new-token").setBody("{\"code\":0}");
                }
                if ("new-token".equals(request.getHeader("Authorization"))) {
                    return new MockResponse().setBody("{\"code\":0,\"data\":\"ok\"}");
                }
                // The 401 is in the JSON body of an HTTP 200 answer, and the client still treats
                // it as unauthorized.
                return new MockResponse().setBody("{\"code\":401}");
            }
        });
        List<HttpResponse> got = new ArrayList<>();
        new HttpRequest.HttpRequestBuilder().url(DomainManager.getApiUrl("/biz/data")).method(HttpMethod.HttpGet)
                .callback(collect(got)).build().execute();
        // Two callbacks: the original 401 answer, then the re-run's success.
        await(got, 2);
        assertEquals(401, got.get(0).getCode());
        assertEquals(0, got.get(1).getCode());
        assertEquals("new-token", UserSession.getAuthToken());
        // The first recorded request is the original /biz/data and is discarded.
        server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/autarky-api/app/commonlogin/getPublicKey", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        RecordedRequest refresh = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/autarky-api/app/commonlogin/refreshLogin", refresh.getPath());
        assertTrue(refresh.getBody().readUtf8().contains("u1"));
        RecordedRequest rerun = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/autarky-api/app/biz/data", rerun.getPath());
        assertEquals("new-token", rerun.getHeader("Authorization"));
        // No fifth request arrives, so the successful re-run does not trigger anything else.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));

        // a server that keeps answering 401, to the re-run or to the refresh itself, gets no more
        // than one refresh and one re-run
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Refresh now succeeds with "token-2", but the re-run still gets 401, which must
                // not start a second refresh.
                if (request.getPath().startsWith("/autarky-api/app/commonlogin/")) {
                    return new MockResponse().addHeader("Authorization", "token-2").setBody("{\"code\":0}");
                }
                return new MockResponse().setBody("{\"code\":401}");
            }
        });
        got.clear();
        // The server's count covers the whole test, so only the growth from this point is
        // compared.
        int sent = server.getRequestCount();
        builder("/biz/data").callback(collect(got)).build().execute();
        await(got, 2); // the answer and its re-run's
        idle(300);
        assertEquals(sent + 4, server.getRequestCount()); // the request, public key, refresh, re-run
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"code\":401}");
            }
        });
        got.clear();
        sent = server.getRequestCount();
        // With even the public-key call answered 401, the refresh is never sent and only one
        // callback arrives.
        builder("/biz/data").callback(collect(got)).build().execute();
        await(got, 1);
        idle(300);
        assertEquals(sent + 2, server.getRequestCount()); // the request and the public key
    }

    /* ---------------------------------------------- helpers ---------------------------------------------- */

    private HttpRequest.HttpRequestBuilder builder(String path) {
        // A GET to the API URL for the path; callers add the callback or pass it to a group.
        return new HttpRequest.HttpRequestBuilder().url(DomainManager.getApiUrl(path)).method(HttpMethod.HttpGet);
    }

    private static HttpCallback collect(final List<HttpResponse> got) {
        return new HttpCallback() {
            @Override
            public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                // Calls the base handler first, then records the response.
                super.onResponse(request, response);
                got.add(response);
            }
        };
    }

    private static ProgressListener progressTo(final List<HttpResponse> got, final List<long[]> progress) {
        return new ProgressListener() {
            @Override
            public boolean onHeaders(@NonNull HttpRequest request, @NonNull Map<String, Object> responseHeaders) {
                return true;
            }

            @Override
            public void onProgress(long loaded, long total) {
                // Progress arrives from a worker thread, so adding to the list is synchronized.
                synchronized (progress) {
                    progress.add(new long[]{loaded, total});
                }
            }

            @Override
            public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                got.add(response);
            }
        };
    }

    /**
     * Writes the text as UTF-8 into the cache dir, replacing any earlier file with the same name.
     */
    private File tempFile(String name, String text) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * Polls for up to 10 s while running the main looper, then asserts; unlike a silent wait, a
     * timeout fails with the expected and actual counts.
     */
    static void await(List<?> list, int size) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (list.size() < size && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + size + " results, got " + list.size(), list.size() >= size);
    }

    /**
     * Runs the main looper for the given time so that late or duplicate callbacks have a chance to
     * arrive before counts are checked.
     */
    static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Keeps each completion snapshot and counts per-request results; the group start event is
     * ignored.
     */
    private static class GroupRecorder implements RequestGroupListener {
        final List<ResultSnapshot> completed = new ArrayList<>();
        int results;

        @Override
        public void onGroupStart(RequestGroup group) {
        }

        @Override
        public void onGroupComplete(RequestGroup group, ResultSnapshot result) {
            completed.add(result);
        }

        @Override
        public void onRequestResult(RequestGroup group, HttpRequest req, HttpResponse res, HttpRequest.HttpRequestBuilder nextReqBuilder) {
            results++;
        }
    }
}
