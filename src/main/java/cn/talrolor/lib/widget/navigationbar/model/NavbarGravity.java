/*
 * Maps three horizontal alignments for navbar content to Android Gravity flags. Turns a stored int
 * back into a constant, falling back to CENTER. Adds vertical centering when the flag is applied
 * to a view.
 */
package cn.talrolor.lib.widget.navigationbar.model;

import android.view.Gravity;

/**
 * 导航栏组件内容的对齐方式，取值与 android.view.Gravity 相同
 */
public enum NavbarGravity {
    CENTER(Gravity.CENTER),
    LEFT(Gravity.LEFT),
    RIGHT(Gravity.RIGHT);

    private final int value;

    NavbarGravity(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 未知的值按居中处理
     */
    public static NavbarGravity fromValue(int value) {
        for (NavbarGravity gravity : values()) {
            if (gravity.value == value) {
                return gravity;
            }
        }
        return CENTER;
    }

    /**
     * 在控件内的 Gravity（垂直居中）
     */
    public int toGravity() {
        // For example, LEFT yields Gravity.LEFT | CENTER_VERTICAL. For CENTER the OR changes
        // nothing, since CENTER already includes vertical centering.
        return value | Gravity.CENTER_VERTICAL;
    }
}
