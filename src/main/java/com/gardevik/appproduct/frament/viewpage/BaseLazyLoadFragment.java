package com.gardevik.appproduct.frament.viewpage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Runs lazyLoad() once per created view: at once if getUserVisibleHint() is true, otherwise on the next visible
 * hint.
 */
public abstract class BaseLazyLoadFragment extends Fragment {

    protected View rootView;
    private boolean pendingLoad = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After j(), hints trigger no load until the view is created again.
        pendingLoad = false;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView);
        // Set first so that a later visible hint can still load if getUserVisibleHint() is false now.
        pendingLoad = true;
        if (getUserVisibleHint()) {
            lazyLoad();
            pendingLoad = false;
        }

        return rootView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (pendingLoad && isVisibleToUser) {
            lazyLoad();
            pendingLoad = false;
        }
    }

    public abstract int getLayoutId();

    public void initView(View view) {

    }


    /**
     * 懒加载，一般在第一次显示时调用
     */
    public abstract void lazyLoad();


}
