/*
 * Lifecycle listener whose defaults do nothing and never interrupt: shouldInterrupt negates
 * isEnabled, which defaults to true, and onComplete forwards to onValidated.
 */
package cn.talrolor.lib.network.request.base;

import android.support.annotation.NonNull;

import cn.talrolor.lib.network.request.model.HttpResponse;

/**
 * Http 请求生命周期监听
 */
public interface RequestListener2 {

    default void onStart(@NonNull HttpRequest request) {
    }

    /**
     * 返回true时请求被打断
     */
    default boolean shouldInterrupt(@NonNull HttpRequest request) {
        // Overriding isEnabled to return false is enough to make this report true.
        return !isEnabled(request);
    }

    default boolean isEnabled(@NonNull HttpRequest request) {
        return true;
    }

    default void onFinished(@NonNull HttpRequest request) {
    }

    default void onComplete(@NonNull HttpRequest request, @NonNull HttpResponse response) {
        onValidated(request, response);
    }

    default void onValidated(@NonNull HttpRequest request, @NonNull HttpResponse response) {
    }
}
