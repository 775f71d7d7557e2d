/* Stand-in for WMRouter's DefaultActivityLauncher (com.sankuai.waimai.router), which no registry serves. */
package com.sankuai.waimai.router.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sankuai.waimai.router.core.UriRequest;

public class DefaultActivityLauncher {

    public static final int RESULT_OK = 200;
    public static final int RESULT_NOT_FOUND = 404;
    public static final int RESULT_ERROR = 500;

    public int startActivity(UriRequest request, Intent intent) {
        intent.putExtras(request.getExtras());
        return startActivityByDefault(request, request.getContext(), intent, null, false);
    }

    protected int startActivityByDefault(UriRequest request, Context context, Intent intent, Integer requestCode, boolean forResult) {
        try {
            if (forResult) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
            return RESULT_OK;
        } catch (android.content.ActivityNotFoundException e) {
            return RESULT_NOT_FOUND;
        } catch (RuntimeException e) {
            return RESULT_ERROR;
        }
    }
}
