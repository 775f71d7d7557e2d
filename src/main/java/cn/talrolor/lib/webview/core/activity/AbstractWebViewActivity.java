/*
 * Activity that hosts one WebViewFragment and reads the page url, type and id from intent extras.
 * Each instance joins the static PAGES list in onCreate and leaves it in onDestroy.
 * WebViewFragment's pop methods walk a copy of that list to finish pages. Key presses go to the
 * fragment first, and activity results started by the Activity itself are forwarded to it.
 */
package cn.talrolor.lib.webview.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import cn.talrolor.lib.webview.core.R;
import cn.talrolor.lib.webview.core.fragment.WebViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * web 页面 Activity，参数：url 页面地址，type 页面类型，id 页面 id
 */
public abstract class AbstractWebViewActivity extends FragmentActivity {
    private static final String FRAGMENT_TAG = "lib_webview_core_page";
    /**
     * 打开中的 web 页面，按打开顺序
     */
    private static final List<AbstractWebViewActivity> PAGES = new ArrayList<>();

    private WebViewFragment fragment;
    private String pageType;
    private String pageId;

    /**
     * 打开中的 web 页面（副本）
     */
    public static List<AbstractWebViewActivity> getPages() {
        // Returns a copy, so callers can finish pages while iterating without the list changing
        // under them.
        return new ArrayList<>(PAGES);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_webview_core_activity_webview);
        Intent intent = getIntent();
        pageType = intent.getStringExtra("type");
        pageId = intent.getStringExtra("id");
        // After recreation the fragment manager has already restored the fragment under this tag,
        // so it is reused instead of a second one being added.
        fragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new WebViewFragment();
            Bundle args = new Bundle();
            args.putString(WebViewFragment.ARG_URL, intent.getStringExtra("url"));
            fragment.setArguments(args);
            // commitNow runs the transaction before it returns, so the fragment is attached before
            // onCreate ends.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.lib_webview_core_fragment_container, fragment, FRAGMENT_TAG)
                    .commitNow();
        }
        PAGES.add(this);
    }

    @Override
    protected void onDestroy() {
        PAGES.remove(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (fragment != null && fragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 由 Activity 自己发起的请求（如拍照）交给页面，Fragment 发起的请求已由 super 分发
        if ((requestCode >> 16) == 0 && fragment != null) {
            // Request code 100 gives 100 >> 16 = 0 and is forwarded here. The support library puts
            // a nonzero fragment index in the upper 16 bits of requests that a fragment starts, so
            // 65636 gives 1 and is left to super.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public String getCurrentUrl() {
        // Falls back to the url extra when there is no fragment.
        return fragment == null ? getIntent().getStringExtra("url") : fragment.getCurrentUrl();
    }

    public String getPageType() {
        return pageType;
    }

    public String getPageId() {
        return pageId;
    }
}
