/*
 * A subclass of SmartRefreshLayout that adds nothing, so behaviour is the library's own.
 */
package com.gardevik.appproduct.model.view;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * The bid lists' pull-to-refresh layout.
 */
public class MySmartRefreshLayout extends SmartRefreshLayout {

    public MySmartRefreshLayout(Context context) {
        super(context);
    }

    /**
     * This constructor lets the layout be inflated from XML.
     */
    public MySmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
