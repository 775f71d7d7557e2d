/*
 * Hooks a group calls when it begins sending, with a copy of its builder list, and when it
 * finishes, with a snapshot of its results.
 */
package cn.talrolor.lib.network.group;

import cn.talrolor.lib.network.group.result.ResultSnapshot;
import cn.talrolor.lib.network.request.base.HttpRequest.HttpRequestBuilder;

import java.util.List;

/**
 * callback
 */

public interface RequestGroupCallback {

    void onGroupRequesting(RequestGroup group, List<HttpRequestBuilder> tasks);

    void onGroupFinished(RequestGroup group, ResultSnapshot resultSnapshot);

}
