/*
 * Checks the util toasts and dialogs on a Robolectric Activity. ToastUtils output is read through
 * ShadowToast's latest toast and its bottom_toast_text view. BottomToast and TopToast are checked
 * for gravity, including that setCentered changes only the toast it is called on. Three dialogs
 * are shown, their texts are read from layout views and their buttons are clicked. Every listener
 * call is appended to one shared results list, and its size and entries show which clicks reached
 * a listener.
 */
package cn.talrolor.lib.util.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.talrolor.lib.util.R;
import cn.talrolor.lib.util.toast.BottomToast;
import cn.talrolor.lib.util.toast.ToastUtils;
import cn.talrolor.lib.util.toast.TopToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A toast shows its text, and a dialog opens with its texts and buttons that reach
 * their listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ToastDialogJobTest {

    @Test
    public void toastShowsTextInItsLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastUtils.showToastText(activity, "保存成功", true);
        // The looper is pumped so that any posted work for the toast runs before the latest toast
        // is read.
        ShadowLooper.idleMainLooper();

        Toast toast = ShadowToast.getLatestToast();
        TextView text = (TextView) toast.getView().findViewById(R.id.bottom_toast_text);
        assertEquals("保存成功", text.getText().toString());
        // With these arguments the toast uses the short duration.
        assertEquals(Toast.LENGTH_SHORT, toast.getDuration());
    }

    /** setCentered places the toast it is called on, and leaves the toasts made after it alone. */
    @Test
    public void setCenteredPlacesOnlyItsOwnToast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A BottomToast sits at BOTTOM unless setCentered(true) moves it to CENTER.
        assertEquals(Gravity.CENTER, BottomToast.makeText(activity, "a", Toast.LENGTH_SHORT).setCentered(true).getGravity());
        assertEquals(Gravity.BOTTOM, BottomToast.makeText(activity, "b", Toast.LENGTH_SHORT).getGravity());
        TopToast.makeText(activity, "c", Toast.LENGTH_SHORT).setCentered(false);
        // The new TopToast d is still CENTER after c was set to false, so the setting does not
        // carry over from one toast to the next.
        assertEquals(Gravity.CENTER, TopToast.makeText(activity, "d", Toast.LENGTH_SHORT).getGravity());
    }

    @Test
    public void dialogsShowTextsAndReportButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> results = new ArrayList<>();

        final HintCenterDialog hint = new HintCenterDialog(activity, "该功能目前仅面向投标人开放",
                new HintCenterDialog.HintListener() {
                    @Override
                    public void onResult(Dialog dialog, boolean confirm) {
                        results.add(confirm);
                        // The listener closes the dialog itself, which is why isShowing is false
                        // below.
                        dialog.cancel();
                    }
                });
        hint.show();
        // show makes this dialog Robolectric's latest dialog, the same instance that was built.
        assertSame(hint, ShadowDialog.getLatestDialog());
        assertEquals("该功能目前仅面向投标人开放",
                ((TextView) hint.findViewById(R.id.content_tv)).getText().toString());
        assertEquals("我知道了", ((TextView) hint.findViewById(R.id.ok_bt)).getText().toString());
        hint.findViewById(R.id.ok_bt).performClick();
        assertEquals(1, results.size());
        assertTrue(results.get(0));
        assertFalse(hint.isShowing());

        // the login prompt: confirm goes to the listener, cancel only closes it
        LoginCenterDialog login = new LoginCenterDialog(activity, "请先登录", new LoginCenterDialog.LoginListener() {
            @Override
            public void onResult(Dialog dialog, boolean status) {
                results.add(status);
            }
        });
        login.show();
        assertEquals("请先登录", ((TextView) login.findViewById(R.id.go_login_title)).getText().toString());
        // Confirm reaches the listener, so results grows to 2 entries.
        login.findViewById(R.id.ok_bt).performClick();
        assertEquals(2, results.size());
        login.findViewById(R.id.cancel_bt).performClick();
        // Cancel adds no entry, yet the dialog still closes.
        assertEquals(2, results.size());
        assertFalse(login.isShowing());

        // "call us": either button reaches the listener, then the dialog closes itself
        CallUsDialog callUs = new CallUsDialog(activity, "", new CallUsDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(Dialog dialog, boolean confirm) {
                results.add(confirm);
            }
        });
        callUs.show();
        callUs.findViewById(R.id.cancel_bt).performClick();
        // Entry 2 holds the cancel from CallUsDialog, which is false; this listener does not close
        // the dialog, so the dialog closes itself.
        assertEquals(Boolean.FALSE, results.get(2));
        assertFalse(callUs.isShowing());
    }
}
