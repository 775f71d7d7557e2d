/*
 * Runs one HTTP request described by a HttpRequestBuilder. execute validates parameters through
 * the listener and the interceptors, then queues a BackgroundTask that calls runRequest on a pool
 * thread and hands the HttpResponse to notifyResult. runRequest honours cancellation, lets
 * RequestListener2 interrupt, and repeats doRequest while a ResultChecker asks for another
 * attempt. doRequest picks a RequestHandler by request type, lets it build the OkHttp Request and
 * then fill the shared HttpResponse from the Response. Nearly every setting is read live from the
 * builder, so recycle, which nulls the builder's listeners, interceptor and files, affects any
 * step still to run.
 */
package cn.talrolor.lib.network.request;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import cn.talrolor.lib.network.R;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.base.RequestHandler;
import cn.talrolor.lib.network.request.base.RequestInterceptor;
import cn.talrolor.lib.network.request.base.RequestListener;
import cn.talrolor.lib.network.request.base.RequestListener2;
import cn.talrolor.lib.network.client.NetworkManager;
import cn.talrolor.lib.network.handler.FileDownloadHandler;
import cn.talrolor.lib.network.handler.StringResponseHandler;
import cn.talrolor.lib.network.handler.UploadRequestHandler;
import cn.talrolor.lib.network.request.listener.ProgressListener;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.network.request.model.RequestParams;
import cn.talrolor.lib.network.request.model.RequestType;
import cn.talrolor.lib.network.request.model.ResultChecker;
import cn.talrolor.lib.network.request.model.ResultCode;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.task.BackgroundTask;
import cn.talrolor.lib.util.task.TaskExecutor;
import cn.talrolor.lib.util.text.StringUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class HttpRequestImpl implements HttpRequest {

    // 切换前后台标志
    private static final String ON_START = "onStart";
    private static final String ON_RESUME = "onResume";
    /**
     * checkForeground skips frames whose class starts with one of these framework or runtime
     * prefixes, so only app-level onStart or onResume methods count.
     */
    private static final String ANDROID_PREFIX = "android.";
    private static final String COM_ANDROID_PREFIX = "com.android.";
    private static final String JAVA_PREFIX = "java.";
    private static final String DALVIK_PREFIX = "dalvik.";


    // 默认联网线程池
    private static final Executor DEFAULT_EXECUTOR;

    static {
        // The pool size is twice the CPU count but never below 8: 2 CPUs give 8 threads and 6 CPUs
        // give 12. The pool is shared by every request that runs without its own executor.
        final int poolSize = Math.max(DevicesUtils.getCpuCount() * 2, 8); // CPU数量*2
        LOG.info(LogModule.NETWORK, "根据CPU数量计算网络线程池大小, poolSize: [%s]", poolSize);
        DEFAULT_EXECUTOR = new TaskExecutor(poolSize);
    }

    // 是否前台请求
    private boolean foreground;

    // 参数map
    protected final Map<String, Object> attrs = new HashMap<>();

    // 请求建造器
    @NonNull
    protected HttpRequest.HttpRequestBuilder builder;

    // 是否取消
    private volatile boolean canceled = false;

    // 标识释放
    private boolean recycled;

    /**
     * Set by execute(Executor); while it is null, executeAsync uses DEFAULT_EXECUTOR instead.
     */
    private Executor executor;

    // okHttp负责发起请求
    @Nullable
    private volatile Call call = null;

    /**
     * Seeds attrs with the builder's URL parameters. This is the same map that validateParams and
     * each interceptor receive and may change.
     */
    public HttpRequestImpl(HttpRequest.HttpRequestBuilder builder){
        this.builder = builder;
        // URL中的参数
        attrs.putAll(builder.getUrlParams());
    }

    @Override
    public HttpRequest.HttpRequestBuilder getBuilder() {
        return builder;
    }

    /**
     * On failed validation, the failing HttpResponse goes to onResult and the method returns
     * false. Otherwise onSuccess is called as the start signal, and true is returned once the task
     * is queued, before any network I/O.
     */
    @Override
    public boolean execute() {

        // 检测是否前台请求
        checkForeground();

        // 校验参数
        HttpResponse result = checkParams();
        if (result.code != ResultCode.Success) {
            RequestListener listener = getRequestListener();
            if (listener != null) {
                listener.onResult(this, result);
            }
            return false;
        }

        // 通知开始请求
        RequestListener requestListener = getRequestListener();
        if (requestListener != null) {
            requestListener.onSuccess(this);
        }


        executeAsync();
        return true;
    }

    @Override
    public boolean execute(Executor exec) {
        // The executor stays on the instance, so a later plain execute() reuses it.
        this.executor = exec;
        return execute();
    }

    @Override
    public boolean isInForeground() {
        return foreground;
    }

    /**
     * 检测是否前台请求
     */
    private void checkForeground() {
        // Walks the calling thread's stack; any non-framework frame named onResume or onStart
        // marks the request as foreground. The flag is only ever set, never reset.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (elements != null) {
            for (StackTraceElement element : elements) {
                String className = element.getClassName();
                if (className != null && !className.startsWith(ANDROID_PREFIX) && !className.startsWith(COM_ANDROID_PREFIX)
                        && !className.startsWith(JAVA_PREFIX) && !className.startsWith(DALVIK_PREFIX)) {
                    String methodName = element.getMethodName();
                    if (ON_RESUME.equals(methodName) || ON_START.equals(methodName)) {
                        foreground = true;
                    }
                }
            }
        }

    }

    /**
     * 获取结果监听
     */
    private RequestListener getRequestListener() {
        // The result listener takes precedence, and the progress listener is used only when no
        // listener reference exists. Either may yield null once its referent has been collected.
        return getListenerRef() != null ? getListenerRef().get() : getProgressListenerRef() != null ? getProgressListenerRef().get() : null;

    }

    /**
     * 校验参数
     */
    private HttpResponse checkParams() {
        // The listener's validateParams runs first; if it returns false, ParamsError is returned
        // before any interceptor is consulted.
        RequestListener requestListener = getRequestListener();
        // 业务自定义的验证
        if (requestListener != null && !requestListener.validateParams(this, attrs)) {
            HttpResponse result = new HttpResponse();
            result.code = ResultCode.ParamsError;
            LOG.warning(LogModule.NETWORK,
                    "The parameter does not meet the requirements, the request is terminated, url: [%s], params: [%s]",
                    getUrl(), attrs);
            return result;
        }

        HttpResponse result = null;
        // Interceptors run in getInterceptors order, and the first non-Success result stops the
        // chain and is returned unchanged.
        for (RequestInterceptor interceptor : getInterceptors()) {
            // 公共拦截器（公共参数验证）
            result = interceptor.intercept(this, attrs);
            if (result.code != ResultCode.Success) {
                LOG.warning(LogModule.NETWORK,
                        "The parameter does not meet the requirements, the request is terminated, url: [%s], params: [%s]",
                        getUrl(), attrs);
                return result;
            }
        }

        // With no interceptors, result is still null, so an explicit Success response is created;
        // otherwise the last interceptor's Success response is returned.
        return result == null ? new HttpResponse(ResultCode.Success) : result;

    }

    /**
     * 检测网络
     */
    private boolean checkNetwork() {
        Context context = getContext();
        boolean isNetworkAvailable = NetworkManager.isNetworkAvailable(context);
        if (!isNetworkAvailable) {
            RequestListener requestListener = getRequestListener();
            if (requestListener != null) {
                HttpResponse result = new HttpResponse();
                result.code = ResultCode.NoNetWork;
                result.message = context.getString(R.string.lib_network_net_msg5);
                requestListener.onResult(this, result);
            }
        }
        return isNetworkAvailable;
    }

    /**
     * 异步联网
     */
    private void executeAsync() {
        // doInBackground runs runRequest on a pool thread, and onPostExecute passes the result to
        // notifyResult, which is marked for the main thread.
        BackgroundTask<Void, Void, HttpResponse> task = new BackgroundTask<Void, Void, HttpResponse>() {

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return runRequest();
            }

            @Override
            protected void onPostExecute(@NonNull HttpResponse result) {
                super.onPostExecute(result);
                notifyResult(result);
            }
        };

        if (executor != null) {
            task.executeOnExecutor(executor, new Void[0]);
        } else {
            task.executeOnExecutor(DEFAULT_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Makes one synchronous attempt, writing code and message into the caller's result, and
     * returns whether that attempt ended in Success.
     */
    private boolean doRequest(@NonNull HttpResponse result) {

        RequestHandler requestHandler = createHandler();

        Response response = null;
        try {
            // The call is stored before canceled is checked, so a cancel from another thread
            // either finds this call in cancel() or is caught here. A cancelled OkHttp call then
            // throws from execute into the catch block.
            call = NetworkManager.getClient().newCall(buildOkRequest(requestHandler));
            if (canceled) {
                call.cancel();
            }
            response = call.execute();
            requestHandler.handleResponse(response, result);
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions are classified after the fact: no network at this moment gives NoNetWork,
            // and anything else is reported as Timeout.
            if (!NetworkManager.isNetworkAvailable(getContext())) {
                result.code = ResultCode.NoNetWork;
            } else {
                result.code = ResultCode.Timeout;
            }

            Context context = getContext();
            if (context != null) {
                result.message = context.getString(R.string.lib_network_net_msg10);
            }
        } finally {
            // The response is closed whether or not the handler finished reading it.
            if (response != null) {
                response.close();
            }
        }

        return result.code == ResultCode.Success;
    }

    /**
     * Only the handler fills the OkHttp builder; nothing else is set here.
     */
    private Request buildOkRequest(@NonNull RequestHandler handler) {
        Request.Builder requestBuilder = new Request.Builder();
        handler.configure(requestBuilder);
        return requestBuilder.build();
    }

    @NonNull
    private RequestHandler createHandler() {
        RequestHandler requestHandler = null;
        RequestType type = getRequestType();
        // Maps each of the three RequestType values to its own handler class.
        switch (type) {
            case String:
                requestHandler = new StringResponseHandler(this);
                break;
            case UploadFile:
                requestHandler = new UploadRequestHandler(this);
                break;
            case DownloadFile:
                requestHandler = new FileDownloadHandler(this);
                break;
        }
        return requestHandler;
    }

    @WorkerThread
    private HttpResponse runRequest() {
        HttpResponse result = new HttpResponse();

        // A cancel that arrived before the worker started ends the request at once with Canceled.
        if (!checkCanceled(result)) {
            return result;
        }

        // 告诉业务方,请求是否可以被打断
        if (getListener2() != null && getListener2().shouldInterrupt(this)) {
            result.code = ResultCode.Interrupt;
            return result;
        }

        // count++ is compared before it increments, so attempts are at most retry count + 1. With
        // getRetryCount() of 2, the checks 2>=0, 2>=1 and 2>=2 pass and 2>=3 stops, giving three
        // tries. Each attempt writes into the same result, so the last attempt's code wins.
        int count = 0;
        while (checkCanceled(result) && getRetryCount() >= count++) {
            // 请求
            doRequest(result);
            // 检测是否需要重试
            ResultChecker resultChecker = getResultChecker();
            if (resultChecker == null || !resultChecker.check(result)) { // 无检查器或无需重试时结束
                break;
            }
        }

        // A cancel during the attempts replaces the last attempt's code with Canceled and skips
        // onFinished.
        if (!checkCanceled(result)) {
            return result;
        }

        // onFinished runs on the worker thread, before notifyResult runs on the main thread.
        if (getListener2() != null) {
            getListener2().onFinished(this);
        }

        return result;
    }

    /**
     * 检测请求是否取消
     */
    private boolean checkCanceled(@NonNull HttpResponse result) {
        // Returns true while the request may continue. On cancel, it also writes Canceled into
        // result, so callers can return that result directly.
        if (canceled) {
            LOG.warning(LogModule.NETWORK, "Request cancelled, terminated execution, url: [%s]", getUrl());
            result.code = ResultCode.Canceled;
            return false;
        }
        return true;
    }

    @MainThread
    private void notifyResult(HttpResponse result) {
        // 回调前同步HttpResponse的同义字段(resultCode、content、data…)
        result.syncAliases();
        // 打印错误信息
        ResultCode errorType = result.code;
        // Every outcome reaches here, Canceled and Interrupt included; RequestListener2.onComplete
        // is told before the main listener's onResult.
        if (errorType != ResultCode.Success) {
            LOG.warning(LogModule.NETWORK, "Request fail, url: [%s], errorType: [%s], errorMsg: [%s]",
                    getUrl(), errorType, result.message);
        }

        // 通知完成
        if (getListener2() != null) {
            getListener2().onComplete(this, result);
        }

        // 通知结果
        RequestListener requestListener = getRequestListener();
        if (requestListener != null) {
            requestListener.onResult(this, result);
        }
    }


    /* ---------------------------------------------- getters ---------------------------------------------- */
    @Override
    public void cancel() {
        // Repeat calls return at once. The volatile flag is read by the worker in checkCanceled
        // and doRequest, and an OkHttp call already in flight is aborted directly.
        if (canceled) {
            return;
        }
        canceled = true;
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    @NonNull
    public String getUrl() {
        return builder.getUrl();
    }

    @Override
    @NonNull
    public HttpMethod getMethod() {
        return builder.getMethod();
    }

    @Override
    public RequestType getRequestType() {
        return builder.getRequestType();
    }

    @Override
    public String getName() {
        return builder.getName();
    }

    @Override
    public String getSuffix() {
        return builder.getSuffix();
    }

    @Override
    public void recycle() {
        if (recycled) {// 避免重复回收
            LOG.warning(LogModule.NETWORK, "Can not repeat recycle, url: [%s]", getUrl());
            return;
        }
        // After this, the builder getters return null for both listeners, the interceptor, and the
        // temp and save files, so getInterceptors holds only the global list.
        recycled = true;
        // 清除引用
        builder.progressListener((ProgressListener) null).requestListener((RequestListener) null).requestListener2((RequestListener2) null).interceptor((RequestInterceptor) null).tempFile((File) null).saveFile((File) null);
        if (attrs != null) {
            attrs.clear();
        }
        call = null;
    }


    @Override
    public int getRetryCount() {
        return builder.getRetryCount();
    }

    @Override
    @Nullable
    public ResultChecker getResultChecker() {
        return builder.getResultChecker();
    }

    @Override
    @NonNull
    public Map<String, Object> getAttrs() {
        // Returns the live parameter map, not a copy.
        return attrs;
    }

    @Override
    public RequestBody getRequestBody() {
        return builder.getRequestBody();
    }

    @Override
    @Nullable
    public RequestListener2 getListener2() {
        return builder.getRequestListener2();
    }

    @Override
    @Nullable
    public List<RequestInterceptor> getInterceptors() {
        // Builds a new list on each call: the builder's own interceptor first, then the global
        // RequestInterceptors in registration order.
        List<RequestInterceptor> results = new ArrayList<>();
        if (builder.getInterceptor() != null) {
            results.add(builder.getInterceptor());
        }
        results.addAll(RequestInterceptors.getInterceptors());
        return results;
    }

    @Override
    public Context getContext() {
        // The context is a static field on the builder class, shared by all requests rather than
        // held per instance.
        return HttpRequest.HttpRequestBuilder.context;
    }

    @Override
    public boolean isDebug() {
        return builder.isDebug();
    }

    @Override
    @Nullable
    public File getSaveFile() {
        return builder.getSaveFile();
    }

    @Override
    @Nullable
    public List<File> getFileList() {
        return builder.getFileList();
    }

    @Override
    @Nullable
    public File getTempFile() {
        return builder.getTempFile();
    }

    @Override
    @Nullable
    public WeakReference<RequestListener> getListenerRef() {
        return builder.getListenerRef();
    }

    @Override
    @Nullable
    public WeakReference<ProgressListener> getProgressListenerRef() {
        return builder.getProgressListenerRef();
    }


    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    @Nullable
    public Object getTag() {
        return builder.getTag();
    }

    @Override
    public RequestParams getParams() {
        return builder.getParams();
    }

    @Override
    public String getCacheKey() {
        return builder.getCacheKey();
    }

    @Override
    public String getGroupKey() {
        return builder.getGroupKey();
    }

    @Override
    public boolean isSameGroup(HttpRequest other) {
        if (other == null) {
            return false;
        }

        // True only when this request's group key passes StringUtils.isNotEmpty and equals the
        // other's key, so "a" matches "a", while a key that fails isNotEmpty never matches.
        return !((!StringUtils.isNotEmpty(getGroupKey())) || (!getGroupKey().equals(other.getGroupKey())));
    }

    @Override
    public boolean isUseCache() {
        return builder.isUseCache();
    }

    @Override
    public boolean isSilent() {
        return builder.isSilent();
    }

    @Override
    public Map<String, String> getHeaders() {
        return builder.getHeaders();
    }

}
