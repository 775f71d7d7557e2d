/*
 * Sends builders one at a time. Each response, through onResult, stores the result, tells the
 * listener which builder comes next, and starts that builder. After a failure, later builders are
 * not sent but get a made-up failure response, unless their URL already succeeded. This chains
 * synchronously through onResult and runNext until the queue is empty, then the group completes.
 */
package cn.talrolor.lib.network.group.impl;

import android.support.annotation.NonNull;

import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.base.HttpRequest.HttpRequestBuilder;
import cn.talrolor.lib.network.request.base.RequestListener;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.ResultCode;
import cn.talrolor.lib.util.log.LOG;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 串行处理, 会按照顺序一个一个发送出去
 */

class SerialRequestGroup extends BaseRequestGroup implements RequestListener {

    // 待发送列表
    private List<HttpRequestBuilder> pendingTasks = new ArrayList<>();
    // 已完成列表
    private List<HttpRequest> completedRequests = new ArrayList<>();

    public SerialRequestGroup(String name) {
        super(name);
    }

    @Override
    public void cancel() {
        super.cancel();
        clearTasks();
    }

    @Override
    protected void runTasks(List<HttpRequestBuilder> tasks) {
        clearTasks();
        collectTasks(tasks);
        // true, so the first request is always sent unless its URL already succeeded.
        runNext(true);
    }

    /**
     * 收集task
     * @param tasks tasks链表
     */
    private void collectTasks(List<HttpRequestBuilder> tasks) {
        for (HttpRequestBuilder b : tasks) {
            b.setListener(this);
            pendingTasks.add(b);
        }
    }

    /**
     * 发送下一个任务
     * @param preReqSuccess 如果上一个请求失败了，那么下面的都设置为失败，不在执行请求，直接回调
     */
    private boolean runNext(boolean preReqSuccess) {
        if (pendingTasks.size() > 0) {
            // Taking the head keeps the original order, and each builder is built only when its
            // turn comes.
            HttpRequest req = pendingTasks.remove(0).build();
            completedRequests.add(req);

            // A stored success is reused whatever preReqSuccess is, so the chain continues as if
            // this request had succeeded.
            if (isSucceeded(req.getUrl())) {
                // 已经请求成功,直接返回
                onResult(req, getResult(req.getUrl()));
            } else {
                if (preReqSuccess) {
                    // 上一个成功，则创建自身请求
                    req.send();
                } else {
                    LOG.warning(String.format("串行前一个接口请求失败，不再继续请求后面的接口，直接设置为失败[%s]", getName()));
                    // Example: A, B, C with A failing. B gets this Default response, and its
                    // onResult calls runNext(false). C gets one too, then the queue is empty and
                    // the group completes.
                    HttpResponse failRes = new HttpResponse();
                    failRes.code = ResultCode.Default;
                    failRes.body = "";
                    onResult(req, failRes);
                }
            }

            return true;
        }

        return false;
    }

    private void clearTasks() {
        pendingTasks.clear();
        completedRequests.clear();
    }

    @Override
    public void onResult(@NonNull HttpRequest req, @NonNull HttpResponse res) {
        // Only Success lets the next request go out on the network.
        boolean isSuccess = (res.code == ResultCode.Success);

        putResult(req.getUrl(), res);

        HttpRequestBuilder nextReqBuilder = null;
        // Peeks without removing, so the listener sees the upcoming builder before runNext takes
        // it.
        if (pendingTasks.size() > 0) {
            nextReqBuilder = pendingTasks.get(0);
        }
        notifyRequestResult(req, getResult(req.getUrl()), nextReqBuilder);

        // false means the queue was already empty, so this was the last result.
        if (!runNext(isSuccess)) {
            // all request is completed
            notifyGroupComplete();
            clearTasks();
            setState(State.DONE);
        }
    }

    @Override
    public void onStart(@NonNull HttpRequest req) {

    }

    @Override
    public boolean accept(@NonNull HttpRequest req, @NonNull Map<String, Object> headers) {
        return true;
    }

}
