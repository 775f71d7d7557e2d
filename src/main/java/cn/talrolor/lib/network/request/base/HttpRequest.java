/*
 * Describes an HTTP request and the builder that sets it up. Callers chain setters on
 * HttpRequestBuilder, each returning the builder, and then call build, which hands the builder to
 * HttpRequestImpl. The request then reads its settings back, and several default methods here read
 * straight from getBuilder. Many names are synonyms that forward to one method or one field, so
 * setting the same thing through two of them keeps only the last value. The static context, set by
 * init, and the static global interceptor are shared by all builders.
 */
package cn.talrolor.lib.network.request.base;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.talrolor.lib.network.interceptor.HeaderInterceptor;
import cn.talrolor.lib.network.interceptor.HeaderProvider;
import cn.talrolor.lib.network.request.HttpRequestImpl;
import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.listener.ProgressListener;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.network.request.model.RequestParams;
import cn.talrolor.lib.network.request.model.RequestType;
import cn.talrolor.lib.network.request.model.ResultChecker;
import cn.talrolor.lib.network.request.model.RetryCondition;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 网络请求, 由{@link HttpRequestBuilder#build()}创建
 */
public interface HttpRequest {

    HttpRequestBuilder getBuilder();

    boolean execute();

    boolean execute(Executor executor);

    boolean isInForeground();

    void cancel();

    @NonNull
    String getUrl();

    @NonNull
    HttpMethod getMethod();

    RequestType getRequestType();

    String getName();

    String getSuffix();

    void recycle();

    int getRetryCount();

    @Nullable
    ResultChecker getResultChecker();

    @NonNull
    Map<String, Object> getAttrs();

    RequestBody getRequestBody();

    @Nullable
    RequestListener2 getListener2();

    @Nullable
    List<RequestInterceptor> getInterceptors();

    Context getContext();

    boolean isDebug();

    @Nullable
    File getSaveFile();

    @Nullable
    List<File> getFileList();

    @Nullable
    File getTempFile();

    @Nullable
    WeakReference<RequestListener> getListenerRef();

    @Nullable
    WeakReference<ProgressListener> getProgressListenerRef();

    boolean isCanceled();

    @Nullable
    Object getTag();

    RequestParams getParams();

    String getCacheKey();

    String getGroupKey();

    boolean isSameGroup(HttpRequest other);

    boolean isUseCache();

    boolean isSilent();

    Map<String, String> getHeaders();

    /* ---------------------------------------------- 同义方法 ---------------------------------------------- */

    default boolean send() {
        // send and start both forward to execute, so implementations provide only execute and all
        // three behave the same.
        return execute();
    }

    default boolean start() {
        return execute();
    }

    default boolean isCancelled() {
        // Only isCanceled needs an implementation; this spelling forwards to it.
        return isCanceled();
    }

    default RequestBody getBody() {
        return getRequestBody();
    }

    default File getFile() {
        // The save file also serves as the single upload file, since the builder's file setter
        // writes the same field.
        return getSaveFile();
    }

    default List<File> getFiles() {
        // null unless addFile or addFiles was called on the builder.
        return getFileList();
    }

    /**
     * 上传文件的MediaType
     */
    default String getFileType() {
        // These defaults read from the builder, so they return whatever the builder holds at call
        // time; an unset mime type gives null.
        return getBuilder().getMimeType();
    }

    default String getFileKey() {
        return getBuilder().getFileKey();
    }

    /**
     * 上传进度监听
     */
    default ProgressListener getUploadListener() {
        return getBuilder().getUploadListener();
    }

    /**
     * 下载请求支持断点续传
     */
    default boolean isResumable() {
        // Only requests of type DownloadFile count as resumable; every other type returns false.
        return getRequestType() == RequestType.DownloadFile;
    }

    /**
     * 单个请求的响应校验器
     */
    default List<RequestInterceptor> getValidators() {
        // Same list as getInterceptors, including when it is null.
        return getInterceptors();
    }

    /**
     * 请求配置, 提供全局校验器
     */
    default HttpRequestBuilder getConfig() {
        return getBuilder();
    }

    default boolean isSame(HttpRequest other) {
        // Identity only: two distinct requests with the same url and params are not the same.
        return this == other;
    }

    /**
     * 请求建造器
     */
    class HttpRequestBuilder {

        /**
         * Shared by every builder and request; null until init runs.
         */
        public static Context context;

        // 全局响应拦截器
        private static RequestInterceptor globalInterceptor;

        private String url;
        /**
         * Defaults: a GET request with a String result, running async, with no caching, retry or
         * other flags set.
         */
        private HttpMethod method = HttpMethod.HttpGet;
        private RequestType requestType = RequestType.String;
        private RequestBody requestBody;
        /**
         * Params and headers are final collections that setters add to; they are never replaced.
         */
        private final RequestParams params = new RequestParams();
        private final Map<String, String> headers = new HashMap<>();
        private Object tag;
        private String name;
        private boolean async = true;
        private boolean cacheable;
        private boolean silent;
        private boolean showLoading;
        private boolean debug;
        private boolean requireAuth;
        private boolean safeHeader;
        private boolean https;
        private boolean directUrl;
        private boolean cancelSameTag;
        private boolean parseResponse;
        private boolean rawResponse;
        private boolean retryEnabled;
        private int retryCount;
        /**
         * retryCondition and its synonyms store the condition here, so getResultChecker returns
         * it.
         */
        private ResultChecker resultChecker;
        // 回调持有强引用, 匿名回调不会被回收
        private RequestListener listener;
        /**
         * Held strongly like the result listener; getProgressListenerRef only wraps it.
         */
        private ProgressListener progressListener;
        private RequestListener2 requestListener2;
        private RequestInterceptor interceptor;
        private final List<File> fileList = new ArrayList<>();
        /**
         * Set by addFile and addFiles; it makes getFileList return the list instead of null.
         */
        private boolean multiFile;
        private String fileKey;
        private String mimeType;
        private File tempFile;
        private File saveFile;

        /**
         * 初始化: 保存Context, 公共Header交给{@link HeaderInterceptor}
         */
        public static void init(Application application, List<HeaderProvider> providers) {
            // Writes the shared static context. A null providers list adds no header providers;
            // otherwise each is passed to HeaderInterceptor in list order.
            context = application;
            if (providers != null) {
                for (HeaderProvider provider : providers) {
                    HeaderInterceptor.addHeaderProvider(provider);
                }
            }
        }

        public HttpRequest build() {
            // Each call creates a new request from this same builder instance.
            return new HttpRequestImpl(this);
        }

        /* ---------------------------------------------- setters ---------------------------------------------- */

        public HttpRequestBuilder url(String url) {
            // Setters store the value and return this so calls chain; synonyms such as setUrl
            // forward here.
            this.url = url;
            return this;
        }

        public HttpRequestBuilder setUrl(String url) {
            return url(url);
        }

        public HttpRequestBuilder method(HttpMethod method) {
            this.method = method;
            return this;
        }

        public HttpRequestBuilder setMethod(HttpMethod method) {
            return method(method);
        }

        public HttpRequestBuilder body(RequestBody body) {
            this.requestBody = body;
            return this;
        }

        public HttpRequestBuilder setBody(RequestBody body) {
            return body(body);
        }

        public HttpRequestBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public HttpRequestBuilder setTag(Object tag) {
            return tag(tag);
        }

        public HttpRequestBuilder name(String name) {
            this.name = name;
            return this;
        }

        public HttpRequestBuilder apiName(String name) {
            return name(name);
        }

        public HttpRequestBuilder callback(HttpCallback callback) {
            // The HttpCallback and RequestListener setters all write the same listener field, so
            // the last one called wins.
            this.listener = callback;
            return this;
        }

        public HttpRequestBuilder setCallback(HttpCallback callback) {
            return callback(callback);
        }

        public HttpRequestBuilder listener(HttpCallback callback) {
            return callback(callback);
        }

        public HttpRequestBuilder listener(RequestListener listener) {
            this.listener = listener;
            return this;
        }

        public HttpRequestBuilder setListener(RequestListener listener) {
            return listener(listener);
        }

        public HttpRequestBuilder requestListener(RequestListener listener) {
            return listener(listener);
        }

        public HttpRequestBuilder requestListener2(RequestListener2 listener2) {
            this.requestListener2 = listener2;
            return this;
        }

        public HttpRequestBuilder progressListener(ProgressListener listener) {
            this.progressListener = listener;
            return this;
        }

        public HttpRequestBuilder interceptor(RequestInterceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public HttpRequestBuilder async(boolean async) {
            this.async = async;
            return this;
        }

        public HttpRequestBuilder setAsync(boolean async) {
            return async(async);
        }

        public HttpRequestBuilder background(boolean async) {
            return async(async);
        }

        public HttpRequestBuilder cache(boolean cacheable) {
            this.cacheable = cacheable;
            return this;
        }

        public HttpRequestBuilder setCache(boolean cacheable) {
            return cache(cacheable);
        }

        public HttpRequestBuilder setCacheable(boolean cacheable) {
            return cache(cacheable);
        }

        public HttpRequestBuilder header(String name, String value) {
            // A repeated header name replaces the earlier value, since headers are kept in a map.
            headers.put(name, value);
            return this;
        }

        public HttpRequestBuilder addHeader(String name, String value) {
            return header(name, value);
        }

        public HttpRequestBuilder safeHeader(boolean safeHeader) {
            this.safeHeader = safeHeader;
            return this;
        }

        public HttpRequestBuilder commonHeaders(boolean safeHeader) {
            return safeHeader(safeHeader);
        }

        public HttpRequestBuilder requireAuth(boolean requireAuth) {
            this.requireAuth = requireAuth;
            return this;
        }

        public HttpRequestBuilder withAuth(boolean requireAuth) {
            return requireAuth(requireAuth);
        }

        public HttpRequestBuilder withToken(boolean requireAuth) {
            return requireAuth(requireAuth);
        }

        public HttpRequestBuilder withAuthToken(boolean requireAuth) {
            return requireAuth(requireAuth);
        }

        /**
         * 额外重试次数: 0请求一次, 2最多请求三次
         */
        public HttpRequestBuilder retryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public HttpRequestBuilder retryCondition(RetryCondition condition) {
            // Stored in the same field as the result checker; the last retry condition set wins.
            this.resultChecker = condition;
            return this;
        }

        public HttpRequestBuilder retryPolicy(RetryCondition condition) {
            return retryCondition(condition);
        }

        public HttpRequestBuilder retryStrategy(RetryCondition condition) {
            return retryCondition(condition);
        }

        public HttpRequestBuilder retryOn(RetryCondition condition) {
            return retryCondition(condition);
        }

        public HttpRequestBuilder enableRetry(boolean enable) {
            // This flag is stored apart from retryCount; setting one does not change the other.
            this.retryEnabled = enable;
            return this;
        }

        public HttpRequestBuilder printLog(boolean debug) {
            this.debug = debug;
            return this;
        }

        public HttpRequestBuilder logEnabled(boolean debug) {
            return printLog(debug);
        }

        public HttpRequestBuilder setSilent(boolean silent) {
            this.silent = silent;
            return this;
        }

        public HttpRequestBuilder setShowLoading(boolean showLoading) {
            this.showLoading = showLoading;
            return this;
        }

        public HttpRequestBuilder showLoading(boolean showLoading) {
            return setShowLoading(showLoading);
        }

        public HttpRequestBuilder https(boolean https) {
            this.https = https;
            return this;
        }

        public HttpRequestBuilder directUrl(boolean directUrl) {
            this.directUrl = directUrl;
            return this;
        }

        public HttpRequestBuilder cancelSameTag(boolean cancelSameTag) {
            this.cancelSameTag = cancelSameTag;
            return this;
        }

        public HttpRequestBuilder parseResponse(boolean parseResponse) {
            this.parseResponse = parseResponse;
            return this;
        }

        public HttpRequestBuilder rawResponse(boolean rawResponse) {
            this.rawResponse = rawResponse;
            return this;
        }

        public HttpRequestBuilder requestType(RequestType requestType) {
            this.requestType = requestType;
            return this;
        }

        public HttpRequestBuilder param(String key, Object value) {
            // Params go into the builder's RequestParams, not into the url, so getUrlParams and
            // getCacheKey do not see them.
            params.put(key, value);
            return this;
        }

        public HttpRequestBuilder addParam(String key, Object value) {
            return param(key, value);
        }

        /**
         * 单个上传文件(下载时为保存文件)
         */
        public HttpRequestBuilder file(File file) {
            // Same as saveFile: one field serves as the single upload file and as the download
            // target.
            return saveFile(file);
        }

        /**
         * 多文件上传
         */
        public HttpRequestBuilder addFile(File file) {
            // The file is appended, so the same file added twice is listed twice.
            multiFile = true;
            fileList.add(file);
            return this;
        }

        public HttpRequestBuilder addFiles(List<File> files) {
            // A null list adds nothing but still turns on multi-file mode, so getFileList then
            // returns an empty list instead of null.
            multiFile = true;
            if (files != null) {
                fileList.addAll(files);
            }
            return this;
        }

        public HttpRequestBuilder fileKey(String fileKey) {
            this.fileKey = fileKey;
            return this;
        }

        public HttpRequestBuilder mimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public HttpRequestBuilder mediaType(String mimeType) {
            return mimeType(mimeType);
        }

        public HttpRequestBuilder tempFile(File tempFile) {
            this.tempFile = tempFile;
            return this;
        }

        public HttpRequestBuilder saveFile(File saveFile) {
            this.saveFile = saveFile;
            return this;
        }

        /* ---------------------------------------------- getters ---------------------------------------------- */

        public String getUrl() {
            return url;
        }

        /**
         * url中的查询参数
         */
        public Map<String, Object> getUrlParams() {
            // A fresh map is built on each call from the text between the first ? and any #. For
            // example, ?a=1&b=x%20y&c&&d=e=f#top gives a=1, b=x y, an empty c and d=e=f. Empty
            // pairs are skipped, a later duplicate key replaces the earlier one, and a pair that
            // fails to decode, such as %zz, is stored undecoded.
            Map<String, Object> result = new HashMap<>();
            if (url == null || url.indexOf('?') < 0) {
                return result;
            }
            String query = url.substring(url.indexOf('?') + 1);
            int hash = query.indexOf('#');
            if (hash >= 0) {
                query = query.substring(0, hash);
            }
            for (String pair : query.split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    result.put(key, value);
                }
            }
            return result;
        }

        public HttpMethod getMethod() {
            return method;
        }

        public RequestType getRequestType() {
            return requestType;
        }

        public String getName() {
            return name;
        }

        /**
         * 请求地址中的文件后缀, 如 version.config 的 config
         */
        public String getSuffix() {
            if (url == null) {
                return null;
            }
            // The query text is cut first, and a dot counts only if it lies after the last slash.
            // For example, .../v1/version.config?t=1 gives config, .../v1.2/file gives an empty
            // string, and a null url gives null.
            String path = url;
            int q = path.indexOf('?');
            if (q >= 0) {
                path = path.substring(0, q);
            }
            int slash = path.lastIndexOf('/');
            int dot = path.lastIndexOf('.');
            return dot > slash ? path.substring(dot + 1) : "";
        }

        public int getRetryCount() {
            return retryCount;
        }

        public boolean isRetryEnabled() {
            return retryEnabled;
        }

        public ResultChecker getResultChecker() {
            return resultChecker;
        }

        public RequestBody getRequestBody() {
            return requestBody;
        }

        public RequestListener2 getRequestListener2() {
            return requestListener2;
        }

        public RequestInterceptor getInterceptor() {
            return interceptor;
        }

        /**
         * Static, so every builder returns the same interceptor; getValidator returns it too.
         */
        public RequestInterceptor getGlobalInterceptor() {
            return globalInterceptor;
        }

        /**
         * 全局校验器, 同{@link #getGlobalInterceptor()}
         */
        public RequestInterceptor getValidator() {
            return getGlobalInterceptor();
        }

        public boolean isDebug() {
            return debug;
        }

        public File getSaveFile() {
            return saveFile;
        }

        /**
         * 未添加多文件时为null
         */
        public List<File> getFileList() {
            // The live list when multi-file mode is on, otherwise null.
            return multiFile ? fileList : null;
        }

        public File getTempFile() {
            return tempFile;
        }

        public WeakReference<RequestListener> getListenerRef() {
            // A new WeakReference is made on each call. The builder keeps the strong reference, so
            // the listener stays reachable as long as the builder does.
            return listener == null ? null : new WeakReference<>(listener);
        }

        public WeakReference<ProgressListener> getProgressListenerRef() {
            return progressListener == null ? null : new WeakReference<>(progressListener);
        }

        /**
         * 上传进度监听: 进度监听, 或本身是进度监听的结果监听
         */
        public ProgressListener getUploadListener() {
            // A set progress listener wins. Otherwise the result listener is used only if it also
            // implements ProgressListener; if not, the result is null.
            if (progressListener != null) {
                return progressListener;
            }
            return listener instanceof ProgressListener ? (ProgressListener) listener : null;
        }

        public Object getTag() {
            return tag;
        }

        public RequestParams getParams() {
            return params;
        }

        public String getCacheKey() {
            // The url alone is the key, so a query string in it changes the key but params added
            // with param do not.
            return url;
        }

        public String getGroupKey() {
            // The tag's string form, or null with no tag; tags with equal strings, such as 7 and
            // "7", land in the same group.
            return tag == null ? null : String.valueOf(tag);
        }

        public boolean isCacheable() {
            return cacheable;
        }

        /**
         * isCacheable and isUseCache both read the one cacheable flag.
         */
        public boolean isUseCache() {
            return cacheable;
        }

        public boolean isSilent() {
            return silent;
        }

        public boolean isShowLoading() {
            return showLoading;
        }

        public boolean isAsync() {
            return async;
        }

        public boolean isRequireAuth() {
            return requireAuth;
        }

        public boolean isSafeHeader() {
            return safeHeader;
        }

        public boolean isHttps() {
            return https;
        }

        public boolean isDirectUrl() {
            return directUrl;
        }

        public boolean isCancelSameTag() {
            return cancelSameTag;
        }

        public boolean isParseResponse() {
            return parseResponse;
        }

        public boolean isRawResponse() {
            return rawResponse;
        }

        public String getFileKey() {
            return fileKey;
        }

        public String getMimeType() {
            return mimeType;
        }

        public Map<String, String> getHeaders() {
            // The live map: changes made through it change the builder's headers.
            return headers;
        }
    }
}
