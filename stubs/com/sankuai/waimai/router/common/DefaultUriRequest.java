/* Stand-in for WMRouter's DefaultUriRequest (com.sankuai.waimai.router), which no registry serves. */
package com.sankuai.waimai.router.common;

import android.content.Context;

import com.sankuai.waimai.router.core.UriRequest;

public class DefaultUriRequest extends UriRequest {

    public DefaultUriRequest(Context context, String uri) {
        super(context, uri);
    }

    public DefaultUriRequest putExtra(String name, String value) {
        getExtras().putString(name, value);
        return this;
    }
}
