/*
 * Listener for parameter checks, request start and result, where each event is a chain of default
 * methods. validateParams calls accept, then onPrepareParams, then onModifyBody; onSuccess calls
 * onStart, then onRequestStart; onResult calls onResponse. Overriding any link cuts off the links
 * after it, so an implementer overrides one name per event.
 */
package cn.talrolor.lib.network.request.base;

import android.support.annotation.NonNull;

import cn.talrolor.lib.network.request.model.HttpResponse;

import java.util.Map;

/**
 * 请求结果监听, 每个回调都有几个同义名称, 实现其中一个即可
 */
public interface RequestListener {

    /**
     * 校验参数, 返回false终止请求
     */
    default boolean validateParams(@NonNull HttpRequest request, @NonNull Map<String, Object> params) {
        // Only the last link, onModifyBody, has a real default of true, so with nothing overridden
        // every request passes the check.
        return accept(request, params);
    }

    default boolean accept(@NonNull HttpRequest request, @NonNull Map<String, Object> params) {
        return onPrepareParams(request, params);
    }

    default boolean onPrepareParams(@NonNull HttpRequest request, @NonNull Map<String, Object> params) {
        return onModifyBody(request, params);
    }

    default boolean onModifyBody(@NonNull HttpRequest request, @NonNull Map<String, Object> params) {
        return true;
    }

    /**
     * 参数校验通过, 请求即将发出
     */
    default void onSuccess(@NonNull HttpRequest request) {
        onStart(request);
    }

    default void onStart(@NonNull HttpRequest request) {
        onRequestStart(request);
    }

    default void onRequestStart(@NonNull HttpRequest request) {
    }

    /**
     * 请求结果
     */
    default void onResult(@NonNull HttpRequest request, @NonNull HttpResponse response) {
        onResponse(request, response);
    }

    default void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
    }
}
