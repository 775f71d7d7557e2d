/*
 * Stand-in for WMRouter's DefaultRootUriHandler (com.sankuai.waimai.router), which no registry
 * serves. No page registers a native URI in this app, so a URI of the default scheme and host
 * ends as not found; any other URI is started as an ACTION_VIEW intent.
 */
package com.sankuai.waimai.router.common;

import android.content.Context;
import android.content.Intent;

import com.sankuai.waimai.router.components.DefaultActivityLauncher;
import com.sankuai.waimai.router.components.RouterComponents;
import com.sankuai.waimai.router.core.OnCompleteListener;
import com.sankuai.waimai.router.core.UriRequest;

public class DefaultRootUriHandler {
    private final Context context;
    private final String defaultScheme;
    private final String defaultHost;
    private OnCompleteListener globalOnCompleteListener;

    public DefaultRootUriHandler(Context context, String defaultScheme, String defaultHost) {
        this.context = context;
        this.defaultScheme = defaultScheme;
        this.defaultHost = defaultHost;
    }

    public void setGlobalOnCompleteListener(OnCompleteListener listener) {
        this.globalOnCompleteListener = listener;
    }

    public void startUri(UriRequest request) {
        int result;
        if (defaultScheme.equals(request.getUri().getScheme()) && defaultHost.equals(request.getUri().getHost())) {
            result = DefaultActivityLauncher.RESULT_NOT_FOUND;
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, request.getUri());
            result = RouterComponents.getActivityLauncher().startActivity(request, intent);
        }
        if (globalOnCompleteListener != null) {
            if (result == DefaultActivityLauncher.RESULT_OK) {
                globalOnCompleteListener.onSuccess(request);
            } else {
                globalOnCompleteListener.onError(request, result);
            }
        }
    }

    public Context getContext() {
        return context;
    }
}
