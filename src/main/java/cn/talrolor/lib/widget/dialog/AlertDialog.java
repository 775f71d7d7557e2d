/*
 * A DialogFragment-based alert with a title, up to two content lines, an optional icon, confirm
 * and cancel buttons, and an optional close icon. The static factories put the texts, the icon
 * resource and the close flag into the arguments Bundle. onCreateDialog reads them back, inflates
 * the layout, binds the views, sets their text and visibility, and turns off outside-touch and
 * cancel so that the back key goes through onKey. A click on a button or on the close icon is
 * passed to ResultListener with the button text, a RESULT_ code and the int or string tag, and
 * then the dialog dismisses. The tags survive recreation through onSaveInstanceState.
 */
package cn.talrolor.lib.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.lib.util.compatible.SimpleDialogFragment;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text.CharSequenceUtils;
import cn.talrolor.lib.widget.R;

public class AlertDialog extends SimpleDialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener {

    /**
     * 点击了"取消"按钮
     */
    public static final int RESULT_CANCEL = 0;

    /**
     * 点击了"确定"按钮
     */
    public static final int RESULT_CONFIRM = 1;

    /**
     * 点击 了其他按钮
     */
    public static final int RESULT_OTHER = 2;

    /**
     * 点击了右上角关闭按钮
     */
    public static final int RESULT_CLOSE = 3;

    private TextView titleView, contentView, contentTwoView, cancelView, confirmView;
    protected ImageView iconView;
    protected View rootView;
    protected ImageView closeView;

    /**
     * Filled from the arguments in onCreateDialog. Each is null when the caller passed null or the
     * key is absent.
     */
    private String titleText = null, contentText = null, content2Text = null, confirmText = null, cancelText = null;
    @DrawableRes
    private int iconRes;

    /**
     * False by default, so back is swallowed without dismissing until setBackCancelable(true) is
     * called.
     */
    private boolean backCancelable;// 标记按键返回键是否可操作标记
    private boolean showCloseButton;// 右上角 是否显示关闭按钮

    /**
     * Held only in this field, not in the arguments Bundle, and assigned only in newInstanceFull.
     */
    private ResultListener resultListener;
    /**
     * -1 means unset. notifyResult sends intTag only when it is 0 or more; otherwise it sends
     * stringTag.
     */
    private int intTag = -1;
    private String stringTag;

    public int getIntTag() {
        return intTag;
    }

    public void setIntTag(int intTag) {
        this.intTag = intTag;
    }

    public String getStringTag() {
        return stringTag;
    }

    public void setStringTag(String stringTag) {
        this.stringTag = stringTag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateDialog.
        outState.putInt("intTag", intTag);
        outState.putString("stringTag", stringTag);
    }

    /**
     * 用于该对话框的创建
     *
     * @param title          标题
     * @param content        主要内容的文本
     * @param confirmMsg     确认按钮内容
     * @param cancelMsg      取消按钮内容
     * @param resultListener 结果监听器
     * @return 管理该对话框的AlertDialog实例
     */
    public static AlertDialog newInstance(@Nullable String title,
                                          @Nullable String content,
                                          @Nullable String confirmMsg,
                                          @Nullable String cancelMsg,
                                          @Nullable ResultListener resultListener) {

        // An icon resource of 0 means no icon, because updateViews hides the icon view for any
        // value that is not above 0.
        return newInstanceWithIcon(title, content, 0, confirmMsg, cancelMsg, resultListener);
    }

    public static AlertDialog newInstanceWithCloseButton(@Nullable String title,
                                                         @Nullable String content,
                                                         @Nullable String confirmMsg,
                                                         @Nullable String cancelMsg,
                                                         boolean isShowRightTopClose,
                                                         @Nullable ResultListener resultListener) {

        AlertDialog dialog = newInstanceWithIcon(title, content, 0, confirmMsg, cancelMsg, resultListener);
        // Always non-null here because newInstanceFull sets a Bundle. The flag is read in
        // onCreateDialog, and without this call it defaults to false.
        Bundle arguments = dialog.getArguments();
        if (arguments != null) {
            arguments.putBoolean("isShowRightTopClose", isShowRightTopClose);
        }
        return dialog;
    }

    public static AlertDialog newInstanceWithIcon(@Nullable String title, @Nullable String content, @DrawableRes int iconRes, @Nullable String confirmMsg,
                                                  @Nullable String cancelMsg,
                                                  @Nullable ResultListener resultListener) {
        // Passing null for content2 leaves the second content line hidden.
        return newInstanceFull(title, content, null, iconRes, confirmMsg, cancelMsg, resultListener);
    }

    public static AlertDialog newInstanceFull(@Nullable String title, @Nullable String content,
                                              @Nullable String content2,
                                              @DrawableRes int iconRes,
                                              @Nullable String confirmMsg,
                                              @Nullable String cancelMsg,
                                              @Nullable ResultListener resultListener) {
        AlertDialog dialog = new AlertDialog();
        dialog.resultListener = resultListener;
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("content", content);
        arguments.putString("content2", content2);
        arguments.putString("confirmBtn", confirmMsg);
        arguments.putString("cancelBtn", cancelMsg);
        // The keys written here are the ones onCreateDialog reads, so renaming only one side drops
        // the value.
        arguments.putInt("iconRes", iconRes);

        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Touch-outside and Dialog-level cancel are both turned off, and this fragment is installed as
     * the Dialog's key listener.
     */
    public void setupDialog(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(this);
    }

    public void setBackCancelable(boolean cancelable) {
        this.backCancelable = cancelable;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        // 重设置宽高
        Window window = getDialog().getWindow();
        if (window != null) {
            FragmentActivity context = getActivity();
            if (context != null) {
                DisplayMetrics metrics = DevicesUtils.getDisplayMetrics(context);
                int deviceWidth = metrics.widthPixels;
                // The window width is the screen width minus 35 dp on each side. At density 3 on a
                // 1080 px screen this is 1080 - 2 * 105 = 870 px, and the height wraps the
                // content.
                int deviceWithOutStausBar = deviceWidth - DevicesUtils.dp2px(context, 35f) * 2;// 左右各留35dp
                window.setLayout(deviceWithOutStausBar, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        return layout;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores the tags saved in onSaveInstanceState when the fragment is recreated.
        if (savedInstanceState != null) {
            intTag = savedInstanceState.getInt("intTag");
            stringTag = savedInstanceState.getString("stringTag");
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            titleText = arguments.getString("title");
            contentText = arguments.getString("content");
            content2Text = arguments.getString("content2");
            confirmText = arguments.getString("confirmBtn");
            cancelText = arguments.getString("cancelBtn");
            iconRes = arguments.getInt("iconRes");
            // getBoolean returns false when the key was never put, which is the case for every
            // factory except newInstanceWithCloseButton.
            showCloseButton = arguments.getBoolean("isShowRightTopClose");
        }
        FragmentActivity acty = getActivity();

        // Without an attached activity, no dialog is built and null is returned.
        if (acty != null) {
            Dialog dialog = new Dialog(acty, R.style.AlertDialogRoundCircleStyle);
            dialog.setContentView(R.layout.lib_widget_alertdialog);
            // bindViews must run before updateViews, because updateViews reads the bound view
            // fields.
            bindViews(dialog);
            updateViews();
            // Touch outside never cancels. A back press reaches onKey, which dismisses only when
            // setBackCancelable(true) was called.
            setupDialog(dialog);
            return dialog;
        }
        return null;
    }

    private void bindViews(Dialog dialog) {
        titleView = (TextView) dialog.findViewById(R.id.lib_widget_alertdialog_tv_title);
        contentView = (TextView) dialog.findViewById(R.id.lib_widget_alertdialog_tv_content);
        contentTwoView = (TextView) dialog.findViewById(R.id.lib_widget_alertdialog_tv_content2);
        cancelView = (TextView) dialog.findViewById(R.id.lib_widget_alertdialog_tv_cancel_btn);
        confirmView = (TextView) dialog.findViewById(R.id.lib_widget_alertdialog_tv_confirm_btn);
        iconView = (ImageView) dialog.findViewById(R.id.lib_widget_alertdialog_iv_icon);
        closeView = (ImageView) dialog.findViewById(R.id.lib_widget_alertdialog_right_close_img);
        closeView.setOnClickListener(this);
    }

    @SuppressLint("ResourceType")
    private void updateViews() {
        // A resource id above 0 shows the icon. The 0 passed by newInstance hides it.
        if (iconRes > 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        titleView.setText(titleText);
        // When there is a title, it gets a 10 dp top margin if a second content line exists.
        // Otherwise its margin is set to 0 only when an icon is shown, and in the remaining case
        // the layout's own margin stays.
        if (!CharSequenceUtils.isEmpty(titleText)) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();

            if (null != linearParams) {
                if (!CharSequenceUtils.isEmpty(content2Text)) {
                    linearParams.topMargin = DevicesUtils.dp2px(getActivity(), 10f);
                } else {
                    if (iconRes > 0) {
                        linearParams.topMargin = 0;
                    }
                }
            }
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // The 5 dp top margin on the main content applies only when a second content line follows
        // it.
        if (!CharSequenceUtils.isEmpty(contentText)) {
            if (!CharSequenceUtils.isEmpty(content2Text)) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
                if (linearParams != null) {
                    linearParams.topMargin = DevicesUtils.dp2px(getActivity(), 5f);
                }
            }
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }

        if (!CharSequenceUtils.isEmpty(content2Text)) {
            contentTwoView.setVisibility(View.VISIBLE);
        } else {
            contentTwoView.setVisibility(View.GONE);
        }

        contentView.setText(contentText);
        contentTwoView.setText(content2Text);

        cancelView.setText(cancelText);
        confirmView.setText(confirmText);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        // Shows or hides the close icon according to showCloseButton.
        CharSequenceUtils.setVisible(closeView, showCloseButton);
    }


    public void onClick(View v) {
        int id = v.getId();
        // Cancel reports cancelText with RESULT_CANCEL, confirm reports confirmText with
        // RESULT_CONFIRM, and close reports null text with RESULT_CLOSE. notifyResult itself skips
        // the call when no listener is set.
        if (id == R.id.lib_widget_alertdialog_tv_cancel_btn) {
            if (resultListener != null) {
                notifyResult(cancelText, RESULT_CANCEL);
            }

        } else if (id == R.id.lib_widget_alertdialog_tv_confirm_btn) {
            notifyResult(confirmText, RESULT_CONFIRM);
        } else if (id == R.id.lib_widget_alertdialog_right_close_img) {
            notifyResult((String) null, RESULT_CLOSE);
        }
        // dismiss() runs after every click, whichever view was clicked.
        dismiss();
    }

    private void notifyResult(String text, int result) {
        if (resultListener != null) {
            // Example: after setIntTag(2), the listener receives Integer 2 as objTag. With the
            // default of -1, it receives stringTag, which may be null.
            if (intTag >= 0) {
                resultListener.onResult(text, result, intTag);
            } else {
                resultListener.onResult(text, result, stringTag);
            }

        }
    }

    public void showDialog(FragmentActivity context, String nonsenseTag) {
        // The tag given here is the fragment manager's tag and is separate from intTag and
        // stringTag.
        show(context.getSupportFragmentManager(), nonsenseTag);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back is consumed by returning true in both cases. Other keys return false so the Dialog
        // handles them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backCancelable) {
                // A back press is always consumed. dismissAllowingStateLoss() is called only when
                // backCancelable is true at the time of the key press.
                dismissAllowingStateLoss();
            }
            return true;
        }
        return false;
    }

    /**
     * 对话框结果监听器
     */
    public interface ResultListener {

        /**
         * result is the RESULT_ code passed by notifyResult. objTag is an Integer when intTag is 0
         * or more, and stringTag otherwise.
         */
        void onResult(String msg, @IntRange(from = 0L, to = 2L) int result, Object objTag);
    }
}
