/*
 * Sets the title bar from the "title" extra and makes the back icon finish the activity. Adds a
 * WebViewFragment under a fixed tag, with a URL built from the "path" extra plus optional query
 * parameters. Key presses go first to the fragment; the activity handles a key only when the
 * fragment does not consume it.
 */
package com.gardevik.appproduct.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.core.fragment.WebViewFragment;

import com.gardevik.hyzmvp.R;

/**
 * The live room opened by live.goLiveRoom: the room's page (extra path) in the web view
 * container, under a bar with the room's title. The bid section and the user's telephone go
 * to the page as its query parameters bidSectionCode and telephone.
 */
public class LiveActivity extends FragmentActivity {

    private static final String FRAGMENT_TAG = "live";

    private WebViewFragment webViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        ((TextView) findViewById(R.id.live_title_tv)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.live_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // After recreation the fragment manager restores the tagged fragment, so looking it up
        // first keeps a second web view from being added.
        webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (webViewFragment == null) {
            Bundle arguments = new Bundle();
            arguments.putString(WebViewFragment.ARG_URL, getLiveUrl());
            webViewFragment = new WebViewFragment();
            webViewFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.live_container_fl, webViewFragment, FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * 直播间地址：path 为 H5 路径时补上 H5 域名，再带上标段编号和手机号
     */
    String getLiveUrl() {
        String path = getIntent().getStringExtra("path");
        // The "path" extra must be present, since startsWith is called on it directly. Anything
        // starting with "http", including https, is used as is; other paths go through
        // DomainManager.getH5Url.
        String url = path.startsWith("http") ? path : DomainManager.getH5Url(path);
        StringBuilder builder = new StringBuilder(url);
        appendParam(builder, "bidSectionCode", getIntent().getStringExtra("bidSectionCode"));
        appendParam(builder, "telephone", getIntent().getStringExtra("telephone"));
        return builder.toString();
    }

    private static void appendParam(StringBuilder builder, String name, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // The first parameter gets "?" and later ones "&". For example, ".../room" with code A1
        // and telephone 138 becomes ".../room?bidSectionCode=A1&telephone=138". Values are escaped
        // with Uri.encode, and null or empty values are skipped.
        builder.append(builder.indexOf("?") < 0 ? "?" : "&").append(name).append("=").append(Uri.encode(value));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the key first, such as Back navigating within the page. Only an
        // unconsumed key falls through to the activity.
        if (webViewFragment != null && webViewFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
