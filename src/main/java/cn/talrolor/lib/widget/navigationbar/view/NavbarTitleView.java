/*
 * Shows the bar's middle title as a single-line TextView that ends in an ellipsis when too long
 * and is centered by default. Its setters mirror NavbarBackButton's: padding in dp via
 * DevicesUtils.dp2px, font size in sp, colors parsed from strings with unparsable values ignored,
 * and gravity from NavbarGravity with vertical centering added.
 */
package cn.talrolor.lib.widget.navigationbar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.widget.navigationbar.api.NavbarItem;
import cn.talrolor.lib.widget.navigationbar.model.NavbarGravity;

/**
 * 导航栏中间标题，尺寸单位为dp，字号单位为sp
 */
public class NavbarTitleView extends TextView implements NavbarItem {

    public NavbarTitleView(Context context) {
        this(context, null);
    }

    public NavbarTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        // The default alignment; a later null NavbarGravity keeps it.
        setGravity(Gravity.CENTER);
    }

    public void setVisiable(boolean visiable) {
        setVisibility(visiable ? VISIBLE : GONE);
    }

    public void setLeftPadding(int value) {
        // Changes one side only and reads the others back from the view, so side setters can be
        // called in any order.
        setPadding(dp(value), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setRightPadding(int value) {
        setPadding(getPaddingLeft(), getPaddingTop(), dp(value), getPaddingBottom());
    }

    public void setTopPadding(int value) {
        setPadding(getPaddingLeft(), dp(value), getPaddingRight(), getPaddingBottom());
    }

    public void setBottomPadding(int value) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), dp(value));
    }

    /**
     * A color string that fails to parse leaves the background as it was.
     */
    public void setBackgroundColor(String argb) {
        try {
            setBackgroundColor(Color.parseColor(argb));
        } catch (RuntimeException e) {
            // 页面传入的颜色无法解析时保持原样
            e.printStackTrace();
        }
    }

    public void setFontColor(String argb) {
        try {
            setTextColor(Color.parseColor(argb));
        } catch (RuntimeException e) {
            // 页面传入的颜色无法解析时保持原样
            e.printStackTrace();
        }
    }

    public void setFontSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setBold(boolean bold) {
        // Always uses the default family; false means the normal style.
        setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    public void setGravity(NavbarGravity gravity) {
        if (gravity != null) {
            setGravity(gravity.toGravity());
        }
    }

    private int dp(int value) {
        return DevicesUtils.dp2px(getContext(), value);
    }
}
