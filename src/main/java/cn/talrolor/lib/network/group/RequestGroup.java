/*
 * Contract for a named batch of HTTP request builders that runs once, can be rerun or cancelled,
 * and reports its progress.
 */
package cn.talrolor.lib.network.group;

import cn.talrolor.lib.network.request.base.HttpRequest.HttpRequestBuilder;

/**
 * RequestGroup interface
 */

public interface RequestGroup {
    void setListener(RequestGroupListener listener);

    void addCallback(RequestGroupCallback callback);

    void execute(HttpRequestBuilder... builders);

    String getName();

    void restart();

    void cancel();
}
