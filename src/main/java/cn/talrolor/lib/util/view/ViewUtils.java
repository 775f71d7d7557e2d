/*
 * Helpers that change a View's margins or height by editing its existing layout params.
 */
package cn.talrolor.lib.util.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.talrolor.lib.util.system.DevicesUtils;

/**
 * View 控件工具类
 */
public class ViewUtils {
    /**
     * 设置view的margin
     *
     * @param view
     * @param left
     * @param top
     * @param right
     * @param bottom 相对于父布局，设置 View 边缘的间距。
     */
    public static void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            // Editing the params in place does not trigger layout, so requestLayout applies the
            // new margins; views whose params carry no margins are left unchanged.
            view.requestLayout();
        }
    }

    /**
     * 设置控件高度为屏幕的 1/3
     *
     * @param context
     * @param v
     */
    public static void setHeightToOneThird(Context context, View v) {
        int screenH = DevicesUtils.getScreenHeight(context);
        ViewGroup.LayoutParams p = v.getLayoutParams();
        if (screenH > 0) {
            // A 1920-pixel screen gives 640; a screen height of 0 or less leaves the view
            // unchanged, and v must already have layout params.
            p.height = (int) (screenH / 3.0f);
            v.setLayoutParams(p);
        }
    }

    public static void setHeight(View v, int height) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        // Only positive heights are applied, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) cannot be
        // set through this method.
        if (height > 0) {
            p.height = height;
            v.setLayoutParams(p);
        }
    }
}
