/*
 * Holds the page URI read from the fragment's "url" argument. setUri can replace it afterwards.
 */
package cn.talrolor.lib.webview.component.model;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class WebViewIntentParameter {

    private Uri uri;

    public WebViewIntentParameter(Fragment fragment) {
        Bundle bundle = fragment.getArguments();
        if (bundle != null) {
            // When the fragment has no arguments bundle, uri stays null.
            uri = Uri.parse(bundle.getString("url"));
        }
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "WebViewIntentParameter{" +
                "uri=" + uri +
                '}';
    }
}
