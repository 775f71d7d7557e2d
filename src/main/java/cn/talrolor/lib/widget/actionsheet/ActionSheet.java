/*
 * A bottom-anchored dialog fragment built entirely in code. Builder collects title, message,
 * cancel text, items, outside-touch behaviour and a listener, copies them into a new ActionSheet
 * in show() and shows it under the tag "ActionSheet". onCreateDialog then makes a transparent,
 * full-width window at the bottom and fills it from createContentView. The cancelled flag is the
 * state shared between the click handlers and onDismiss: an item click clears it, the cancel
 * button sets it, and any other dismissal keeps its initial true value, so onDismiss can report
 * how the sheet closed.
 */
package cn.talrolor.lib.widget.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.lib.util.system.DevicesUtils;

/**
 * 底部弹出的选项菜单：标题、说明、若干选项和取消按钮。
 * 点击选项回调 onActionSheetItemClick(位置)，之后以 isCancel=false 回调 onActionSheetDismissed；
 * 点击取消、点击外部或返回键以 isCancel=true 回调 onActionSheetDismissed
 */
public class ActionSheet extends DialogFragment {

    /**
     * Optional; createContentView adds the title and message rows only when non-empty, so null or
     * "" hides them.
     */
    private String title;
    private String message;
    /**
     * A null here still creates the cancel row, just with empty text, since the row is added
     * unconditionally.
     */
    private String cancelText;
    /**
     * Starts empty so the item loop simply adds no rows when nothing was set; Builder.setItems
     * also turns a null array into an empty one.
     */
    private ActionItem[] items = new ActionItem[0];
    /**
     * Read once, in onCreateDialog; changing it after the dialog exists has no effect on that
     * dialog.
     */
    private boolean cancelableOnTouchOutside = true;
    /**
     * May be null; both listener calls are guarded.
     */
    private ActionSheetListener listener;
    /**
     * Starts true so dismissals by back key or outside touch, which pass through neither click
     * handler, reach onDismiss reported as a cancel.
     */
    private boolean cancelled = true;

    /**
     * Nothing appears until Builder.show() is called.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host activity is the context for the dialog and for every view created in
        // createContentView.
        Context context = getActivity();
        Dialog dialog = new Dialog(context);
        // Window features must be requested before content is set, so this call has to precede
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createContentView(context));
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the root's padding show as a gap around the
            // white groups instead of a default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // Full width and wrapped height, so the sheet grows with the number of rows.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    /**
     * Builds a vertical root padded by 8dp, a white group holding the optional title and message
     * and one row per item, then a separate white cancel row whose top margin equals that padding.
     * Example: title "Share" with two items gives a group of three rows; with empty title and
     * message only the two item rows remain.
     */
    private View createContentView(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int margin = DevicesUtils.dp2px(context, 8);
        root.setPadding(margin, margin, margin, margin);

        LinearLayout group = new LinearLayout(context);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setBackgroundColor(Color.WHITE);
        if (!TextUtils.isEmpty(title)) {
            group.addView(createText(context, title, 14, Color.GRAY));
        }
        if (!TextUtils.isEmpty(message)) {
            group.addView(createText(context, message, 13, Color.GRAY));
        }
        for (int i = 0; i < items.length; i++) {
            TextView itemView = createText(context, items[i].getText(), 17, Color.parseColor("#007AFF"));
            // The loop counter keeps changing, so its value is copied into a final local that the
            // click listener captures; the listener reports this index into items.
            final int position = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the flag before dismissing makes onDismiss report isCancel=false;
                    // dismissAllowingStateLoss lets the click close the sheet even after the
                    // host's state has been saved.
                    cancelled = false;
                    dismissAllowingStateLoss();
                    if (listener != null) {
                        listener.onActionSheetItemClick(ActionSheet.this, position);
                    }
                }
            });
            group.addView(itemView);
        }
        root.addView(group);

        TextView cancelView = createText(context, cancelText, 17, Color.parseColor("#007AFF"));
        cancelView.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = margin;
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the close as a cancel for onDismiss.
                cancelled = true;
                dismissAllowingStateLoss();
            }
        });
        root.addView(cancelView, lp);
        return root;
    }

    /**
     * Shared row factory for title, message, items and cancel: text centred, sized in sp so it
     * follows the user's font scale, with 14dp padding on every side.
     */
    private TextView createText(Context context, String text, int sizeSp, int color) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        int padding = DevicesUtils.dp2px(context, 14);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment's own dismissal handling runs first; the listener then receives whatever
        // the cancelled flag holds at this point.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onActionSheetDismissed(this, cancelled);
        }
    }

    /**
     * position is the index into the array given to Builder.setItems.
     */
    public interface ActionSheetListener {

        void onActionSheetDismissed(ActionSheet actionSheet, boolean isCancel);

        void onActionSheetItemClick(ActionSheet actionSheet, int position);
    }

    /**
     * Holds the same defaults as the sheet; show() copies them field by field, so later builder
     * changes don't affect an already shown sheet, though the items array is shared by reference.
     */
    public static class Builder {
        private final FragmentManager fragmentManager;
        private String title;
        private String message;
        private String cancelText = "取消";
        private ActionItem[] items = new ActionItem[0];
        private boolean cancelableOnTouchOutside = true;
        private ActionSheetListener listener;

        Builder(Context context, FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setItems(ActionItem... items) {
            // A null argument or a call with no arguments both leave an empty array.
            this.items = items == null ? new ActionItem[0] : items;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            this.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Creates a new sheet on every call, so calling it twice shows two sheets.
         * DialogFragment.show uses a regular commit, so this must run before the host saves its
         * instance state.
         */
        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            sheet.title = title;
            sheet.message = message;
            sheet.cancelText = cancelText;
            sheet.items = items;
            sheet.cancelableOnTouchOutside = cancelableOnTouchOutside;
            sheet.listener = listener;
            // Every sheet uses the same tag, so a tag lookup finds only one of several open
            // sheets.
            sheet.show(fragmentManager, "ActionSheet");
            return sheet;
        }
    }
}
