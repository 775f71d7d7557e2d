/* Stand-in for WMRouter's UriRequest (com.sankuai.waimai.router), which no registry serves. */
package com.sankuai.waimai.router.core;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class UriRequest {
    private final Context context;
    private final Uri uri;
    private final Bundle extras = new Bundle();

    public UriRequest(Context context, String uri) {
        this.context = context;
        this.uri = Uri.parse(uri);
    }

    public Context getContext() {
        return context;
    }

    public Uri getUri() {
        return uri;
    }

    public Bundle getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
