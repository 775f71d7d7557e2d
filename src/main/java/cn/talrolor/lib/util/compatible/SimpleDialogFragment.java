/*
 * Base DialogFragment whose subclasses pick cancelability and title visibility through two
 * overridable hooks, read in onCreate and onCreateDialog. showDialog wraps show() with a
 * null-manager check, an already-added check and a catch for the state-loss exception.
 */
package cn.talrolor.lib.util.compatible;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Window;

/**
 * DialogFragment 基类：统一是否可取消、是否显示标题，以及安全的显示方法
 */
public abstract class SimpleDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog exists, so the flag is already in place when the
        // dialog is built.
        setCancelable(isDialogCancelable());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (!isTitleVisible()) {
            // Window features must be requested before any content is added, which is why this
            // happens while the dialog is being created.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    /**
     * 显示对话框，已显示时不重复添加
     */
    public void showDialog(FragmentManager manager, String tag) {
        if (manager == null || isAdded()) {
            return;
        }
        try {
            show(manager, tag);
        } catch (IllegalStateException e) {
            // 宿主已保存状态时无法再显示
            e.printStackTrace();
        }
    }

    /**
     * 对话框是否可以通过返回键或点击外部取消，默认可以
     */
    protected boolean isDialogCancelable() {
        return true;
    }

    /**
     * 是否显示系统标题栏，默认显示
     */
    protected boolean isTitleVisible() {
        return true;
    }

    public FragmentActivity getHostActivity() {
        // Both getters return null while the fragment is not attached.
        return getActivity();
    }

    public Context getHostContext() {
        return getContext();
    }
}
