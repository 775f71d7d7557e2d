/*
 * Concrete no-op listener meant for subclassing. Its empty onStart and onResponse end the
 * RequestListener chains at those points, so onSuccess no longer reaches onRequestStart through
 * this class.
 */
package cn.talrolor.lib.network.request.core;

import android.support.annotation.NonNull;

import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.base.RequestListener;
import cn.talrolor.lib.network.request.model.HttpResponse;

/**
 * 请求回调, 按需覆盖
 */
public class HttpCallback implements RequestListener {

    @Override
    public void onStart(@NonNull HttpRequest request) {
    }

    @Override
    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
    }
}
