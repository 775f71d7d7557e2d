/*
 * Builds every builder into a request and sends them all at once, finishing the group when the
 * last response arrives. URLs that already succeeded are answered from stored results without a
 * network call.
 */
package cn.talrolor.lib.network.group.impl;

import android.support.annotation.NonNull;

import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.base.HttpRequest.HttpRequestBuilder;
import cn.talrolor.lib.network.request.base.RequestListener;
import cn.talrolor.lib.network.request.model.HttpResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 并行处理
 */

class ParallelRequestGroup extends BaseRequestGroup implements RequestListener {

    private List<HttpRequest> pendingRequests = new ArrayList<>();

    public ParallelRequestGroup(String name) {
        super(name);
    }

    @Override
    public void cancel() {
        super.cancel();
        clearPendingRequests();
    }

    private void clearPendingRequests() {
        pendingRequests.clear();
    }

    @Override
    protected void runTasks(List<HttpRequestBuilder> tasks) {
        clearPendingRequests();
        collectRequests(tasks);
        sendRequests();
    }

    private void collectRequests(List<HttpRequestBuilder> tasks) {
        for (HttpRequestBuilder t : tasks) {
            // Registered on each builder before build, so every response comes back through
            // onResult.
            t.setListener(this);
            HttpRequest req = t.build();
            pendingRequests.add(req);
        }
    }

    private void sendRequests() {
        // Iterates a copy because a stored success calls onResult at once, which removes the
        // request from pendingRequests. If every URL is stored, the group completes before this
        // loop ends.
        for (HttpRequest req : new ArrayList<>(pendingRequests)) {
            if (isSucceeded(req.getUrl())) {
                // 已经请求成功,直接返回
                onResult(req, getResult(req.getUrl()));
                continue;
            }
            req.send();
        }
    }

    @Override
    public void onStart(@NonNull HttpRequest req) {

    }

    @Override
    public boolean accept(@NonNull HttpRequest req, @NonNull Map<String, Object> headers) {
        return true;
    }

    @Override
    public void onResult(@NonNull HttpRequest req, @NonNull HttpResponse res) {
        // 移除完成的请求列表
        pendingRequests.remove(req);
        // 存储结果
        putResult(req.getUrl(), res);

        notifyRequestResult(req, res, null);

        // 所有请求发送完成
        if (pendingRequests.size() == 0) {
            notifyGroupComplete();
            setState(State.DONE);
        }
    }

}
