/*
 * A ViewPager that only adds the two standard constructors and declares the ItemHolder contract;
 * it keeps no adapter or page state of its own.
 */
package cn.talrolor.lib.widget.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图控件，每一页由一个 ItemHolder 创建并绑定
 */
public class BannerView extends ViewPager {

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 一页轮播的创建与数据绑定：createView 创建页面视图，bind 用第 position 项数据填充它
     */
    public interface ItemHolder<T> {

        /**
         * Receives only a context, so a page view can exist before any data is known; bind later
         * fills it with one item and that item's position.
         */
        View createView(Context context);

        void bind(Context context, T data, int position);
    }
}
