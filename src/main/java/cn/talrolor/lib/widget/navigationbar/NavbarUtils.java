/*
 * Applies a NavigationBarOptions to a NavigationBar in one pass: apply sets the bar's visibility
 * and height, then passes the title to applyTitle and the back and right buttons to applyButton,
 * each with its fixed side. The helpers skip a missing view and leave unset sizes, colours,
 * alignment and icons untouched, while visibility and bold are always written. Dimensions are
 * converted with DevicesUtils.dp2px against the activity or the button's context.
 */
package cn.talrolor.lib.widget.navigationbar;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.widget.navigationbar.model.NavbarGravity;
import cn.talrolor.lib.widget.navigationbar.style.NavigationBarOptions;
import cn.talrolor.lib.widget.navigationbar.view.NavbarBackButton;
import cn.talrolor.lib.widget.navigationbar.view.NavbarTitleView;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;

/**
 * 把导航栏样式应用到原生页面的导航栏控件上。
 * 尺寸单位为dp，字号单位为sp；颜色为 #RRGGBB / #AARRGGBB；字号、颜色、对齐、图标为 0/null 时不设置。
 * 标题的 gravity 是文字对齐（NavbarGravity 的值）；按钮的 gravity 是按钮在导航栏内的垂直位置
 * （android.view.Gravity，水平方向固定：返回按钮在左、右按钮在右），按钮内容的对齐由
 * textGravity 决定。
 */
public class NavbarUtils {

    /**
     * A null bar or null options changes nothing.
     */
    public static void apply(Activity activity, NavigationBar navbar, NavigationBarOptions options) {
        if (navbar == null || options == null) {
            return;
        }
        View view = navbar.getView();
        view.setVisibility(options.isVisible() ? View.VISIBLE : View.GONE);
        // Existing layout params are reused with only the height replaced, so parent-specific
        // fields such as margins survive; a bar without params gets a plain MATCH_PARENT by
        // height.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int height = DevicesUtils.dp2px(activity, options.getHeight());
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            lp.height = height;
        }
        // Writing a field of the params alone requests no layout pass; setting them back makes the
        // change take effect.
        view.setLayoutParams(lp);

        // The helpers read the item options without a null check, so options must return non-null
        // title and button items.
        applyTitle(navbar.getTitleView(), options.getTitle());
        applyButton(navbar.getBackButton(), options.getLeftButton(), Gravity.LEFT);
        applyButton(navbar.getRightButton(), options.getRightButton(), Gravity.RIGHT);
    }

    /**
     * Visibility and bold are always applied, so an item's defaults override the view's own; size,
     * colour and alignment change only when set, the alignment converted through
     * NavbarGravity.fromValue.
     */
    private static void applyTitle(NavbarTitleView titleView, NavigationBarOptions.ItemOptions item) {
        if (titleView == null) {
            return;
        }
        titleView.setVisiable(item.isVisible());
        if (item.getTextSize() > 0) {
            titleView.setFontSize(item.getTextSize());
        }
        if (!TextUtils.isEmpty(item.getTextColor())) {
            titleView.setFontColor(item.getTextColor());
        }
        titleView.setBold(item.isBold());
        if (item.getGravity() != 0) {
            titleView.setGravity(NavbarGravity.fromValue(item.getGravity()));
        }
    }

    /**
     * 按钮水平方向固定在 side 一侧，垂直方向取 gravity 的垂直部分（未设置时垂直居中）
     */
    private static void applyButton(NavbarBackButton button, NavigationBarOptions.ItemOptions item, int side) {
        // A bar without this button, for example one with no right button, skips the whole item.
        if (button == null) {
            return;
        }
        button.setVisiable(item.isVisible());
        if (item.getTextSize() > 0) {
            button.setFontSize(item.getTextSize());
        }
        if (!TextUtils.isEmpty(item.getTextColor())) {
            button.setFontColor(item.getTextColor());
        }
        button.setBold(item.isBold());
        // textGravity aligns the button's content; the separate gravity field is used below for
        // the button's position in the bar.
        if (item.getTextGravity() != 0) {
            button.setGravity(NavbarGravity.fromValue(item.getTextGravity()));
        }
        if (item.getIconRes() != 0) {
            button.setImageResource(item.getIconRes());
        }
        // Only left and right padding come from the options, and 0 is applied too, clearing any
        // horizontal padding; top and bottom keep the button's current values.
        button.setPadding(dp(button, item.getPaddingLeft()), button.getPaddingTop(),
                dp(button, item.getPaddingRight()), button.getPaddingBottom());
        ViewGroup.LayoutParams lp = button.getLayoutParams();
        // Margins are written only when the parent uses margin params, and a 0 here also clears an
        // existing margin.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).leftMargin = dp(button, item.getMarginLeft());
            ((ViewGroup.MarginLayoutParams) lp).rightMargin = dp(button, item.getMarginRight());
        }
        if (lp instanceof FrameLayout.LayoutParams) {
            // Only the vertical part of gravity is used. Example: gravity BOTTOM|RIGHT on the back
            // button masks to BOTTOM and gives LEFT|BOTTOM, so the horizontal part is ignored;
            // gravity 0 gives LEFT|CENTER_VERTICAL.
            int vertical = item.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            ((FrameLayout.LayoutParams) lp).gravity = side | (vertical != 0 ? vertical : Gravity.CENTER_VERTICAL);
        }
        // Setting the params back requests a layout; a button with no params yet is left as it is.
        if (lp != null) {
            button.setLayoutParams(lp);
        }
    }

    private static int dp(View view, int value) {
        return DevicesUtils.dp2px(view.getContext(), value);
    }
}
