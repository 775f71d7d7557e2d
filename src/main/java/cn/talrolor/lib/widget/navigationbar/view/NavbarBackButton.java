/*
 * Builds a navigation-bar button as a horizontal LinearLayout holding an icon ImageView followed
 * by a single-line TextView, both vertically centered. The setters take dp sizes, sp font sizes
 * and color strings from page-supplied styles. Sizes go through DevicesUtils.dp2px and colors
 * through Color.parseColor; icons come from a base64 string or a drawable resource. The icon
 * starts hidden and becomes visible only when an image is actually set, so a text-only button
 * leaves no icon gap.
 */
package cn.talrolor.lib.widget.navigationbar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.widget.navigationbar.api.NavbarItem;
import cn.talrolor.lib.widget.navigationbar.model.NavbarGravity;

/**
 * 导航栏按钮：图标 + 文字，尺寸单位为dp，字号单位为sp
 */
public class NavbarBackButton extends LinearLayout implements NavbarItem {

    private final ImageView iconView;
    private final TextView textView;

    public NavbarBackButton(Context context) {
        this(context, null);
    }

    public NavbarBackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        // Stays GONE until setImage or setImageResource supplies a picture, so an unset icon takes
        // no room.
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setSingleLine(true);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setVisiable(boolean visiable) {
        setVisibility(visiable ? VISIBLE : GONE);
    }

    /**
     * Replaces only the width, converted from dp to pixels. If the view has no layout params yet,
     * new ones are created with wrap_content height.
     */
    public void setWidth(int width) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        int px = DevicesUtils.dp2px(getContext(), width);
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(px, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            lp.width = px;
        }
        setLayoutParams(lp);
    }

    public void setLeftPadding(int value) {
        // Each side setter reads back the other three sides, so setting several sides in any order
        // combines them rather than overwriting.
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
     * Overloads View.setBackgroundColor(int). If parseColor throws any RuntimeException for the
     * string, the error is logged and the previous background stays.
     */
    public void setBackgroundColor(String argb) {
        try {
            setBackgroundColor(Color.parseColor(argb));
        } catch (RuntimeException e) {
            // 页面传入的颜色无法解析时保持原样
            e.printStackTrace();
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setFontColor(String argb) {
        try {
            textView.setTextColor(Color.parseColor(argb));
        } catch (RuntimeException e) {
            // 页面传入的颜色无法解析时保持原样
            e.printStackTrace();
        }
    }

    public void setFontSize(int size) {
        // Interpreted as sp, so the text follows the system font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * 设置base64编码的图片，可带 data:image/...;base64, 前缀；解码失败时不显示图标
     */
    public void setImage(String base64) {
        Bitmap bitmap = null;
        if (base64 != null) {
            // Drops everything up to the first comma, so "data:image/png;base64,XXXX" keeps only
            // XXXX. With no comma, indexOf returns -1 and the whole string is kept.
            String data = base64.substring(base64.indexOf(',') + 1);
            try {
                // Base64.decode throws IllegalArgumentException on malformed input.
                // decodeByteArray returns null for bytes that are not an image. Both paths end
                // with a null bitmap and the icon hidden.
                byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IllegalArgumentException e) {
                bitmap = null;
            }
        }
        iconView.setImageBitmap(bitmap);
        // A null argument takes the same path: the image is cleared and the icon hidden.
        iconView.setVisibility(bitmap != null ? VISIBLE : GONE);
    }

    public void setImageResource(@DrawableRes int resId) {
        iconView.setImageResource(resId);
        // Passing 0 hides the icon instead of showing an empty view.
        iconView.setVisibility(resId != 0 ? VISIBLE : GONE);
    }

    public void setBold(boolean bold) {
        // Resets the family to Typeface.DEFAULT on every call, so any typeface set earlier is
        // replaced.
        textView.setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * A null gravity leaves the layout unchanged. Otherwise the horizontal choice plus vertical
     * centering controls where the LinearLayout places the icon and text.
     */
    public void setGravity(NavbarGravity gravity) {
        if (gravity != null) {
            setGravity(gravity.toGravity());
        }
    }

    public String getTextString() {
        CharSequence text = textView.getText();
        // Returns null only when the TextView reports null text.
        return text == null ? null : text.toString();
    }

    private int dp(int value) {
        return DevicesUtils.dp2px(getContext(), value);
    }
}
