/*
 * Shows a two-item action sheet through its builder on a Robolectric activity and drives it by
 * clicking views picked out by their position in the dialog's content tree. showSheet builds and
 * shows a sheet whose listener writes each callback into the shared events list. child walks from
 * the content root down a path of child indexes to a TextView. The single test clicks an item on
 * one sheet and the cancel button on a second sheet. It then checks the order and arguments of all
 * callbacks recorded across both sheets.
 */
package cn.talrolor.lib.widget.actionsheet;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * PhotoSelector reads an item click as the chosen source and only a dismissal with isCancel=true
 * as "用户取消".
 */
@RunWith(RobolectricTestRunner.class)
public class ActionSheetTest {

    /**
     * Shared by both sheets in the test, so the final assertion sees the callbacks of each sheet
     * in the order they fired. JUnit makes a new instance for each test, so the list starts empty.
     */
    private final List<String> events = new ArrayList<>();

    private ActionSheet showSheet() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActionSheet sheet = ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
                .setTitle((String) null)
                .setMessage(null)
                .setCancelText("取消")
                .setItems(new ActionItem(0, "拍照"), new ActionItem(1, "从手机相册选择"))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onActionSheetDismissed(ActionSheet actionSheet, boolean isCancel) {
                        events.add("dismissed " + isCancel);
                    }

                    @Override
                    public void onActionSheetItemClick(ActionSheet actionSheet, int position) {
                        events.add("item " + position);
                    }
                })
                .show();
        // Runs the posted fragment transaction so the dialog and its views exist before child
        // looks them up.
        ShadowLooper.idleMainLooper();
        return sheet;
    }

    /** root = [group of items, cancel button]; without title and message the group holds only the items */
    private static TextView child(ActionSheet sheet, int... path) {
        // Starts from the first child of the dialog's content frame, the sheet's root layout. The
        // path 0, 1 reaches the second item, and the path 1 reaches the cancel button.
        View view = ((ViewGroup) sheet.getDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int index : path) {
            view = ((ViewGroup) view).getChildAt(index);
        }
        return (TextView) view;
    }

    @Test
    public void itemClickThenDismissedAsNotCancelled_cancelButtonAsCancelled() {
        ActionSheet sheet = showSheet();
        assertEquals("从手机相册选择", child(sheet, 0, 1).getText().toString());
        child(sheet, 0, 1).performClick();
        // Idling runs the dismissal that follows the click, so its callback lands in events before
        // the second sheet is shown.
        ShadowLooper.idleMainLooper();

        ActionSheet second = showSheet();
        child(second, 1).performClick();
        ShadowLooper.idleMainLooper();

        // The item click reports position 1 and then a dismissal with isCancel false. The cancel
        // button reports only a dismissal with isCancel true.
        assertEquals("[item 1, dismissed false, dismissed true]", events.toString());
    }
}
