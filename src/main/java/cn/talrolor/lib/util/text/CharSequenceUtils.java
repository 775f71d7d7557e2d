/*
 * Null-safe text checks, for empty or for whitespace-only as judged by Character.isWhitespace,
 * plus a helper that switches a view between VISIBLE and GONE.
 */
package cn.talrolor.lib.util.text;

import android.view.View;

/**
 * CharSequence 工具
 */
public final class CharSequenceUtils {

    private CharSequenceUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * null、空串或只有空白字符
     */
    public static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        // An empty sequence skips the loop and counts as blank, as does one holding only spaces or
        // tabs. The first non-whitespace char returns false.
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * visible 为 true 时显示，否则 GONE
     */
    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
