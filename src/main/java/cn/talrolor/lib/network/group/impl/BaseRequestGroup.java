/*
 * Runs the shared lifecycle of a request group. execute or restart sets REQUESTING, notifies the
 * listener and callbacks, then hands the builders to the subclass's runTasks. runTasks stores each
 * response by URL and ends with notifyGroupComplete and setState(DONE). Stored results survive
 * between runs. A rerun can reuse URLs that already succeeded unless TIMEOUT_MS has passed since
 * the last completion.
 */
package cn.talrolor.lib.network.group.impl;

import android.support.annotation.Nullable;

import cn.talrolor.lib.network.group.RequestGroup;
import cn.talrolor.lib.network.group.RequestGroupCallback;
import cn.talrolor.lib.network.group.RequestGroupListener;
import cn.talrolor.lib.network.group.result.ResultSnapshot;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.base.HttpRequest.HttpRequestBuilder;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.ResultCode;
import cn.talrolor.lib.util.log.LOG;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基类
 */

abstract class BaseRequestGroup implements RequestGroup {
    /**
     * Lifecycle: IDLE until execute, REQUESTING while requests run, DONE once the subclass reports
     * the last result, DEAD after cancel. execute needs IDLE and restart needs DONE.
     */
    protected enum State {
        IDLE, REQUESTING, // 0 1
        DONE, SUCCESS, FAIL, DEAD // 2 3 4 5
    }
    private State state = State.IDLE;

    private final String name;

    // 请求列表
    private final List<HttpRequestBuilder> requests = new ArrayList<>();

    // 请求结果
    private final Map<String, HttpResponse> results = new HashMap<>();

    // 请求监听器
    private WeakReference<RequestGroupListener> listenerRef = new WeakReference<>(null);

    // 上一次返回的时间
    private long lastSentTime = 0L;

    // 回调监听
    private List<RequestGroupCallback> callbacks = new ArrayList<>();

    /**
     * Five minutes (5 * 60 * 1000 = 300000 ms). On restart, results older than this, measured from
     * the last completion, are dropped.
     */
    private static final long TIMEOUT_MS = 5 * 60 * 1000;

    public BaseRequestGroup(String name) {
        this.name = name;
    }

    @Override
    public void setListener(RequestGroupListener listener) {
        // Held weakly, so a listener that nothing else references can be collected, and its
        // notifications are then skipped.
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void addCallback(RequestGroupCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void cancel() {
        // Only local state changes here: the builder list and stored results are emptied, and DEAD
        // makes later execute and restart calls log and return.
        state = State.DEAD;
        requests.clear();
        results.clear();
    }

    @Override
    public void restart() {
        if (requests == null || requests.size() == 0) {
            LOG.warning(String.format("netList不能为空[%s]", getName()));
            return;
        }

        // Only a finished group reruns. expireResults must come before dispatchRequests, which
        // zeroes lastSentTime; in the other order every stored result would look expired.
        if (state == State.DONE) {
            expireResults();
            dispatchRequests();
            runTasks(requests);
        } else {
            LOG.warning(String.format("不能重复发送请求Group[%s]", getName()));
        }
    }

    private void expireResults() {
        // Example: last completion at T. A restart at T+4 min keeps the results, so earlier
        // successes are reused. A restart at T+6 min clears them, and every URL is requested
        // again.
        boolean isExpired = System.currentTimeMillis() > lastSentTime + TIMEOUT_MS;
        if (isExpired) {
            LOG.warning(String.format("超过存活时间，Response全部设置为失效[%s]", getName()));
            results.clear();
        }
    }

    @Override
    public void execute(HttpRequestBuilder... builders) {
        if (builders == null || builders.length == 0) {
            LOG.warning(String.format("builders不能为空[%s]", getName()));
            return;
        }

        if (state != State.IDLE) {
            LOG.warning(String.format("不能重复发送请求Group[%s]", getName()));
            return;
        }

        attachTasks(builders);
        dispatchRequests();
        runTasks(requests);
    }

    /**
     * 添加任务请求列表
     *
     * @param builders 请求builder列表
     */
    private void attachTasks(HttpRequestBuilder... builders) {
        for (HttpRequestBuilder b : builders) {
            // 禁用系统缓存，统一由RequestGroup管理缓存
            if (b.isCacheable()) {
                b.setCacheable(false);
            }
            requests.add(b);
        }
    }

    protected void setState(State state) {
        this.state = state;
    }

    /**
     * 接口是否请求成功
     *
     * @param requestUrl 请求url
     * @return true表示请求成功，fail表示请求失败
     */
    protected boolean isSucceeded(String requestUrl) {
        // A URL counts as succeeded only if a response is stored for it with code Success; a
        // missing response or any other code gives false.
        HttpResponse res = results.get(requestUrl);
        return res != null && res.code == ResultCode.Success;
    }

    protected void putResult(String url, HttpResponse res) {
        results.put(url, res);
    }

    protected HttpResponse getResult(String url) {
        return results.get(url);
    }

    protected void notifyRequestResult(HttpRequest req, HttpResponse res, @Nullable HttpRequestBuilder nextReqBuilder) {
        RequestGroupListener listener = listenerRef.get();
        if (listener != null) {
            listener.onRequestResult(this, req, res, nextReqBuilder);
        }
    }

    protected void notifyGroupComplete() {
        // The completion time starts the TIMEOUT_MS window that expireResults checks on the next
        // restart.
        lastSentTime = System.currentTimeMillis();

        // The snapshot wraps a new HashMap copy, so later putResult or clear calls do not change
        // the map that listeners received.
        ResultSnapshot result = new ResultSnapshot(new HashMap<>(results));

        RequestGroupListener listener = listenerRef.get();
        if (listener != null) {
            listener.onGroupComplete(this, result);
        }
        for (RequestGroupCallback cb : callbacks) {
            cb.onGroupFinished(this, result);
        }
    }

    private void dispatchRequests() {
        state = State.REQUESTING;
        lastSentTime = 0L;

        RequestGroupListener listener = listenerRef.get();
        if (listener != null) {
            listener.onGroupStart(this);
        }
        for (RequestGroupCallback cb : callbacks) {
            // Each callback gets its own copy of the builder list, so changes it makes do not
            // reach the group's list.
            cb.onGroupRequesting(this, new ArrayList<>(requests));
        }
    }

    /**
     * Subclasses send the tasks and store each response with putResult. Once all have answered,
     * they call notifyGroupComplete and setState(DONE).
     */
    protected abstract void runTasks(List<HttpRequestBuilder> tasks);

}
