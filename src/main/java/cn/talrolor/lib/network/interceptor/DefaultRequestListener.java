/*
 * A request lifecycle listener whose onStart and onValidated do nothing and whose isEnabled
 * returns false for every request. The class is not final, so a subclass can override just the
 * hooks it needs.
 */
package cn.talrolor.lib.network.interceptor;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.base.RequestListener2;
import cn.talrolor.lib.network.request.model.HttpResponse;

/**
 * @Description: Http 请求生命周期监听
 */

public class DefaultRequestListener implements RequestListener2 {

    @WorkerThread
    @Override
    public void onStart(@NonNull HttpRequest request) {

    }

    @Override
    public void onValidated(@NonNull HttpRequest request, @NonNull HttpResponse validatedResult) {

    }

    @WorkerThread
    @Override
    public boolean isEnabled(@NonNull HttpRequest request) {
        return false;
    }
}
