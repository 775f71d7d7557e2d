/*
 * Checks four rules of the HTTP request layer against a local MockWebServer. The first is how a
 * retry condition and retry count bound the attempts. The second is how a request interceptor can
 * answer before anything is sent, and how HttpResponse reads the business code and headers. The
 * third is how StringResponseHandler turns an HttpRequest into an OkHttp Request, and the fourth
 * is which answers make the login-token interceptor send a refresh call. setUp points the API
 * domain at the mock server and installs a fresh token interceptor before each test, and each test
 * queues the server's answers in the order its requests will take them.
 */
package cn.talrolor.lib.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.annotation.NonNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.talrolor.extension.base.LoginTokenExtension;
import cn.talrolor.lib.network.handler.StringResponseHandler;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.base.RequestInterceptor;
import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.model.BodyFormat;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.network.request.model.ResultCode;
import cn.talrolor.lib.network.request.model.RetryCondition;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.UserSession;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * The rules the network jobs rest on: retry policy, result checks, URL/query building and which
 * answers refresh the token.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {

    /**
     * A new server is started for each test; its response queue is consumed in request order, and
     * its request count is the main measure of how many calls went out.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.start();
        // The API domain is set in two forms, a full URL with scheme and a bare host and port, and
        // both point at the mock server.
        DomainManager.setApiDomain("http://" + server.getHostName() + ":" + server.getPort());
        DomainManager.defaultApiDomain = server.getHostName() + ":" + server.getPort();
        // The interceptor list is global; clearing it leaves only what onCreate adds next, which
        // the refresh test reads at index 0.
        RequestInterceptors.getInterceptors().clear();
        new LoginTokenExtension().onCreate(app, app.getPackageName(), true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void retryRunsWhileConditionHoldsUpToRetryCount() throws Exception {
        for (int i = 0; i < 4; i++) {
            // The first three answers carry code 1 and the fourth carries code 0; the retried
            // request takes three of them and the second request gets the last.
            server.enqueue(new MockResponse().setBody("{\"code\":" + (i < 3 ? 1 : 0) + "}"));
        }
        List<HttpResponse> got = new ArrayList<>();
        new HttpRequest.HttpRequestBuilder().url(DomainManager.getApiUrl("/r")).retryCount(2)
                .retryPolicy(new RetryCondition() {
                    @Override
                    public boolean shouldRetry(HttpResponse response) {
                        // Retries only when the parsed business code is not 0, so each code-1
                        // answer asks for another attempt until the count runs out.
                        return response.getCode() != 0;
                    }
                }).callback(collect(got)).build().execute();
        // The callback runs asynchronously, so the test waits for the list to hold one entry
        // before reading it.
        NetworkJobsTest.await(got, 1);
        // retryCount 2 gives at most three attempts, even though the third still fails
        assertEquals(3, server.getRequestCount());
        // The callback gets the last attempt's answer, code 1, even though it is not a success.
        assertEquals(1, got.get(0).getCode());

        // without a condition there is no retry
        new HttpRequest.HttpRequestBuilder().url(DomainManager.getApiUrl("/r")).retryCount(3).callback(collect(got)).build().execute();
        NetworkJobsTest.await(got, 2);
        // Exactly one more request went out and took the fourth queued answer: 3 + 1 = 4.
        assertEquals(4, server.getRequestCount());
        assertEquals(0, got.get(1).getCode());
    }

    @Test
    public void resultChecksStopBadRequestsAndParseTheBusinessCode() throws Exception {
        List<HttpResponse> got = new ArrayList<>();
        // interceptRequest returns a response here, and that response becomes the result without
        // any network call.
        new HttpRequest.HttpRequestBuilder().url(DomainManager.getApiUrl("/x")).interceptor(new RequestInterceptor() {
            @Override
            public HttpResponse interceptRequest(@NonNull HttpRequest request, @NonNull Map<String, Object> params) {
                return new HttpResponse(ResultCode.ParamsError);
            }

            @Override
            public HttpResponse interceptResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                return response;
            }
        }).callback(collect(got)).build().execute();
        // got is read without waiting, so in this case the callback ran before execute returned.
        assertEquals(ResultCode.ParamsError, got.get(0).code);
        assertFalse(got.get(0).isSuccess());
        assertEquals(0, server.getRequestCount());

        HttpResponse response = new HttpResponse(ResultCode.Success);
        response.body = "not json";
        // getCode yields -1 when the body is not JSON or, as in the next case, has no code field.
        assertEquals(-1, response.getCode());
        response.body = "{\"data\":1}";
        assertEquals(-1, response.getCode());
        // 4329327035380 is larger than an int can hold, so getErrorCode must read the code as a
        // long.
        response.body = "{\"code\":4329327035380}";
        assertEquals(4329327035380L, response.getErrorCode());
        response.addHeader("Authorization", "t");
        // Header names are matched without regard to case: "Authorization" is found as
        // "authorization".
        assertEquals("t", response.getHeader("authorization"));
    }

    @Test
    public void getAppendsEncodedQueryAndPostSendsFormBeforeJson() throws Exception {
        HttpRequest get = new HttpRequest.HttpRequestBuilder().url("http://h/p?from=url").method(HttpMethod.HttpGet)
                .param("a", 1).param("b", "x y").param("c", "").build();
        // The query already on the URL is split into attrs, so from=url gives attr "from" with
        // value "url".
        assertEquals("url", get.getAttrs().get("from"));
        Request.Builder ok = new Request.Builder();
        new StringResponseHandler(new HttpRequest.HttpRequestBuilder().url("http://h/p").method(HttpMethod.HttpsGet)
                .param("a", 1).param("b", "x y").param("c", "").build()).configure(ok);
        // configure fills the OkHttp builder with the request's URL, method, headers and body.
        Request request = ok.build();
        // Params are appended in insertion order, the space in "x y" becomes "+", and "c" with an
        // empty value is left out; HttpsGet still sends method GET.
        assertEquals("http://h/p?a=1&b=x+y", request.url().toString());
        assertEquals("GET", request.method());

        ok = new Request.Builder();
        new StringResponseHandler(new HttpRequest.HttpRequestBuilder().url("http://h/p").method(HttpMethod.HttpPost)
                .param("k", "v").body(RequestBody.create(BodyFormat.JSON, "{}")).header("sign", "s").build()).configure(ok);
        request = ok.build();
        // With both form params and a JSON body, the POST is sent as a form body and the JSON is
        // not used.
        assertTrue(request.body() instanceof FormBody);
        assertEquals("s", request.header("sign"));

        ok = new Request.Builder();
        new StringResponseHandler(new HttpRequest.HttpRequestBuilder().url("http://h/p").method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, "{\"a\":1}")).build()).configure(ok);
        Buffer buffer = new Buffer();
        ok.build().body().writeTo(buffer);
        // A POST with only a JSON body sends that text unchanged, with the JSON content type and
        // UTF-8 charset.
        assertEquals("{\"a\":1}", buffer.readUtf8());
        assertEquals("application/json;charset=UTF-8", ok.build().body().contentType().toString());
    }

    @Test
    public void onlyCode401Or3OnTheApiDomainWithAStoredTokenRefreshes() throws Exception {
        // Two answers are queued for the two cases below that should trigger a refresh call.
        server.enqueue(new MockResponse().setBody("{\"code\":1}"));
        server.enqueue(new MockResponse().setBody("{\"code\":1}"));
        // This is the interceptor that onCreate installed in setUp.
        RequestInterceptor node = RequestInterceptors.getInterceptors().get(0);
        HttpRequest api = new HttpRequest.HttpRequestBuilder().url(DomainManager.getApiUrl("/biz")).build();
        HttpRequest other = new HttpRequest.HttpRequestBuilder().url("http://other.invalid/biz").build();

        // A stored token is one of the refresh conditions; the last case clears it again.
        UserSession.setAuthToken("tok");
        assertRefresh(node, api, "{\"code\":401}", true);
        assertRefresh(node, api, "{\"code\":3}", true);
        assertRefresh(node, api, "{\"code\":0}", false);
        assertRefresh(node, api, "{\"code\":404}", false);
        // The code is 401 again, but the URL is not on the API domain, so no refresh call is made.
        assertRefresh(node, other, "{\"code\":401}", false);
        UserSession.setAuthToken("");
        // With an empty token, even code 401 on the API domain sends no refresh.
        assertRefresh(node, api, "{\"code\":401}", false);
    }

    /**
     * Passes the response through the interceptor, which must return the same instance, then
     * checks the server: a refresh shows up as a request within 5 s, and its absence as no request
     * within 300 ms.
     */
    private void assertRefresh(RequestInterceptor node, HttpRequest request, String body, boolean refresh) throws Exception {
        HttpResponse response = new HttpResponse(ResultCode.Success);
        response.body = body;
        assertEquals(response, node.intercept(request, response));
        if (refresh) {
            assertNotNull(body, server.takeRequest(5, TimeUnit.SECONDS));
            // Pauses before the next case so that work from this refresh does not reach the server
            // during the next check.
            NetworkJobsTest.idle(100);
        } else {
            assertNull(body, server.takeRequest(300, TimeUnit.MILLISECONDS));
        }
    }

    /**
     * The returned callback records each response in arrival order, and tests check the list's
     * size and read entries by index.
     */
    private static HttpCallback collect(final List<HttpResponse> got) {
        return new HttpCallback() {
            @Override
            public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                got.add(response);
            }
        };
    }
}
