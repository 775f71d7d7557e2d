/*
 * Shows the news H5 page inside a child WebViewFragment. On first creation it adds the child under
 * its simple class name as tag. After a state restore it finds the existing child by that tag and
 * shows it instead of adding a duplicate. Every resume and every refresh call notifies the child
 * through notifyPageWillAppear.
 */
package com.gardevik.appproduct.frament;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.core.fragment.WebViewFragment;

import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.hyzmvp.R;

import java.util.List;

/**
 * describle: 资讯Frament
 */

public class MvpNewsFrament extends BaseFragment implements View.OnClickListener {
    private FrameLayout container;

    /**
     * Null only until initView has run. After that it points to either the restored child or a
     * newly created one.
     */
    WebViewFragment webViewFragment;

    public void refresh() {
        reloadWebView();
    }

    @Override
    protected void initView(View rootView) {
        container = (FrameLayout) rootView.findViewById(R.id.app_fragment_main_news_fl);
        // This tag must match the one addFragment uses (the class's simple name), or a restored
        // child would not be found and a second one would be added.
        Fragment restored = getChildFragmentManager().findFragmentByTag(WebViewFragment.class.getSimpleName());
        if (restored instanceof WebViewFragment) {
            webViewFragment = (WebViewFragment) restored;
            showFragment(webViewFragment);
        } else {
            // The full URL comes from DomainManager.getH5Url applied to PATH_NEWS.
            webViewFragment = newWebViewFragment(DomainManager.getH5Url(AppConstant.PATH_NEWS));
            addFragment(webViewFragment);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_mvp_news;
    }

    @Override
    protected void loadData() {


    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after creation, so the page is
        // notified each time this screen comes back.
        reloadWebView();
    }

    public void reloadWebView() {
        // Exceptions thrown by the child are printed and swallowed, so a failed notification never
        // reaches the caller.
        try{
            Log.d("标讯列表刷新", "刷新");
            if(webViewFragment != null){
                webViewFragment.notifyPageWillAppear();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The switch has no cases, so clicks do nothing here and the base throttle is not invoked.
        switch (v.getId()) {

        }
    }

    private void addFragment(Fragment currentFragmentt) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        hideOthers(fragmentTransaction, currentFragmentt);
        // The add happens in the same transaction that hides every other child, so only the new
        // child is visible once it commits.
        fragmentTransaction.add(R.id.app_fragment_main_news_fl, currentFragmentt, currentFragmentt.getClass().getSimpleName());
        // commitAllowingStateLoss still commits after the state has been saved. The transaction
        // may then be lost on restore, but it does not throw.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showFragment(Fragment currentFragmentt) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        hideOthers(fragmentTransaction, currentFragmentt);
        fragmentTransaction.show(currentFragmentt);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void hideOthers(FragmentTransaction fragmentTransaction, Fragment currentFragmentt) {
        List<Fragment> childFragmentts = getChildFragmentManager().getFragments();
        // Guards against a null child list before iterating.
        if (childFragmentts != null) {
            for (Fragment tempFragmentt : childFragmentts) {
                // Uses reference comparison, so only the exact instance being shown stays
                // unhidden.
                if (tempFragmentt != currentFragmentt) {
                    fragmentTransaction.hide(tempFragmentt);
                }
            }
        }
    }

    private WebViewFragment newWebViewFragment(String t){
        Bundle arguments = new Bundle();
        // The URL goes under key "url" and hasBottomView is set to true. Both are placed in the
        // arguments before the fragment is attached.
        arguments.putString("url", t);
        arguments.putBoolean("hasBottomView",true);
        WebViewFragment webViewFragmentt = new WebViewFragment();
        webViewFragmentt.setArguments(arguments);
        return webViewFragmentt;
    }
}
