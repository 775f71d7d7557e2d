/*
 * Checks whether a toast with the given text has been shown in the Robolectric application. It
 * walks each shown toast's custom view for a TextView holding exactly that text, and it also
 * accepts a match on the latest toast's plain text.
 */
package cn.meldario.lib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

/** The texts of the toasts shown so far (the app's toasts carry their text in a custom view). */
public class ToastText {

    public static boolean shown(String text) {
        for (Toast toast : org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (text.equals(ShadowToast.getTextOfLatestToast()) || contains(toast.getView(), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search through the view tree. A null view fails both instanceof checks and
     * yields false, so a toast without a view only matches through the latest-text check.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
