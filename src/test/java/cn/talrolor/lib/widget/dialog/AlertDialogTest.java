/*
 * Checks the alert dialog fragment under Robolectric on a 360dp-wide xhdpi screen. It covers which
 * texts and buttons the dialog shows, what each button reports to its ResultListener, and how the
 * back key depends on setBackCancelable. It also checks that a dragged FreeView keeps its place
 * when its parent lays out again. show attaches the dialog to a fresh activity, idles the main
 * looper so the fragment's dialog exists, and returns that dialog. Each result callback is
 * appended to the shared results list as [msg, result, tag]. Views are found by resource id, so
 * renaming an id in the layout breaks these tests.
 */
package cn.talrolor.lib.widget.dialog;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.talrolor.lib.widget.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The qualifiers fix the screen at 360dp wide and xhdpi (2px per dp); the window-width assertion
 * depends on both.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlertDialogTest {

    /**
     * Each entry is one onResult call as [msg, result, tag], and the tests read entries by index
     * in click order.
     */
    private final List<List<Object>> results = new ArrayList<>();

    private final AlertDialog.ResultListener listener = new AlertDialog.ResultListener() {
        @Override
        public void onResult(String msg, int result, Object objTag) {
            results.add(Arrays.<Object>asList(msg, result, objTag));
        }
    };

    private Dialog show(AlertDialog dialog) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialog.showDialog(activity, "alertDialog_permission");
        // showDialog only adds the fragment; idling runs the transaction so that getDialog returns
        // the shown dialog.
        ShadowLooper.idleMainLooper();
        return dialog.getDialog();
    }

    private static TextView text(Dialog dialog, int id) {
        return (TextView) dialog.findViewById(id);
    }

    @Test
    public void showsItsTextsAndButtonsReachTheListener() {
        // as PermissionHelper's "去设置" dialog
        Dialog dialog = show(AlertDialog.newInstance("", "请开启相机权限", "去设置", "取消", listener));
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, text(dialog, R.id.lib_widget_alertdialog_tv_title).getVisibility());
        assertEquals("请开启相机权限", text(dialog, R.id.lib_widget_alertdialog_tv_content).getText().toString());
        assertEquals(View.GONE, text(dialog, R.id.lib_widget_alertdialog_tv_content2).getVisibility());
        assertEquals("去设置", text(dialog, R.id.lib_widget_alertdialog_tv_confirm_btn).getText().toString());
        assertEquals("取消", text(dialog, R.id.lib_widget_alertdialog_tv_cancel_btn).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.lib_widget_alertdialog_right_close_img).getVisibility());
        // 360dp wide screen less 35dp each side, at 2px per dp
        assertEquals(580, dialog.getWindow().getAttributes().width);

        dialog.findViewById(R.id.lib_widget_alertdialog_tv_confirm_btn).performClick();
        ShadowLooper.idleMainLooper();
        // Confirm reports its own button text as msg, together with RESULT_CONFIRM and a null tag
        // because no tag was set. The click also dismisses the dialog.
        assertEquals(Arrays.<Object>asList("去设置", AlertDialog.RESULT_CONFIRM, null), results.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelAndCloseCarryTheirResultAndTag() {
        AlertDialog alert = AlertDialog.newInstance("标题", "内容", "确定", "取消", listener);
        alert.setIntTag(7);
        Dialog dialog = show(alert);
        assertEquals("标题", text(dialog, R.id.lib_widget_alertdialog_tv_title).getText().toString());
        // Cancel is clicked before the second dialog is shown, so its result comes first in
        // results.
        dialog.findViewById(R.id.lib_widget_alertdialog_tv_cancel_btn).performClick();

        AlertDialog closable = AlertDialog.newInstanceWithCloseButton("标题", "内容", "确定", "取消", true, listener);
        closable.setStringTag("t");
        Dialog second = show(closable);
        View close = second.findViewById(R.id.lib_widget_alertdialog_right_close_img);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        ShadowLooper.idleMainLooper();

        // The int tag 7 set on the first dialog comes back with the cancel result. The close
        // button reports a null msg, RESULT_CLOSE and the string tag.
        assertEquals(Arrays.<Object>asList("取消", AlertDialog.RESULT_CANCEL, 7), results.get(0));
        assertEquals(Arrays.<Object>asList(null, AlertDialog.RESULT_CLOSE, "t"), results.get(1));
        assertFalse(second.isShowing());
    }

    /** Back closes the dialog only after setBackCancelable(true). */
    @Test
    public void backCancelsOnlyWhenAllowed() {
        // No setBackCancelable call here, so the back key must leave this dialog showing.
        Dialog kept = show(AlertDialog.newInstance("", "内容", "确定", "取消", listener));
        pressBack(kept);
        assertTrue(kept.isShowing());

        AlertDialog alert = AlertDialog.newInstance("", "内容", "确定", "取消", listener);
        alert.setBackCancelable(true);
        Dialog cancelable = show(alert);
        pressBack(cancelable);
        assertFalse(cancelable.isShowing());
    }

    private static void pressBack(Dialog dialog) {
        // Sends a full press because a platform Dialog tracks back on key down and acts on key up.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /** A dragged FreeView stays where it was dropped when its parent lays out again. */
    @Test
    public void freeViewKeepsItsDraggedPlaceOnRelayout() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        // A FreeView with no attributes, sized 100×100 in a 600×600 parent, so it starts at 0, 0.
        FreeView view = new FreeView(activity, null);
        parent.addView(view, new FrameLayout.LayoutParams(100, 100));
        layOut(parent);
        // The drag goes from (10, 10) to (60, 90), a move of 50 right and 80 down, so left goes
        // from 0 to 50 and top from 0 to 80.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 90, 0));
        assertEquals(50, view.getLeft());

        // A FrameLayout relayout puts an ordinary child back at 0, 0. The assertions below check
        // that the drag offset survives it.
        parent.requestLayout();
        layOut(parent);
        assertEquals(50, view.getLeft());
        assertEquals(80, view.getTop());
    }

    private static void layOut(View parent) {
        // Exact 600×600 specs give the parent a fixed size without attaching it to a window.
        parent.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 600, 600);
    }
}
