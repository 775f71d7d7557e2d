/*
 * Receives a group's start, each single request's result and the group's completion. Parallel
 * groups pass null as the next builder. Serial groups pass the builder queued next, or null after
 * the last request.
 */
package cn.talrolor.lib.network.group;

import android.support.annotation.Nullable;

import cn.talrolor.lib.network.group.result.ResultSnapshot;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.base.HttpRequest.HttpRequestBuilder;
import cn.talrolor.lib.network.request.model.HttpResponse;

/**
 * httpReqeuest group request listener
 */

public interface RequestGroupListener {

    void onGroupStart(RequestGroup group);

    void onGroupComplete(RequestGroup group, ResultSnapshot result);

    void onRequestResult(RequestGroup group, HttpRequest req, HttpResponse res, @Nullable HttpRequestBuilder nextReqBuilder);

}
