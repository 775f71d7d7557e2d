/*
 * Shows the version update layout as a dialog with fixed HTML content, sized from the screen. It
 * becomes non-cancelable when the VersionBean marks a forced update. newInstance stores the bean
 * in the arguments under "versionInfo" and precomputes the size. onCreateView recomputes the size
 * and applies it to the dialog window, and onActivityCreated reads the bean back.
 */
package cn.talrolor.lib.version.updatedialog;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.compatible.SimpleDialogFragment;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.version.R;
import cn.talrolor.lib.version.model.VersionBean;

/**
 * 版本更新对话框
 */
public class UpdateVersionDialogFragment extends SimpleDialogFragment {
    /**
     * The size is kept in fields only, not in the arguments.
     */
    private int dialogWidth;
    private int dialogHeight;

    public static UpdateVersionDialogFragment newInstance(VersionBean versionBean) {
        UpdateVersionDialogFragment updateFrag = new UpdateVersionDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable("versionInfo", versionBean);
        updateFrag.setArguments(args);

        updateFrag.dialogWidth = getDialogWidth();
        updateFrag.dialogHeight = getDialogHeight();

        return updateFrag;
    }

    /**
     * The width is the screen width minus 45dp on each side. If dp2px gives 135 px, a 1080 px wide
     * screen yields 1080 - 270 = 810.
     */
    private static int getDialogWidth() {
        return DevicesUtils.getScreenWidth(AppContext.get()) - DevicesUtils.dp2px
                (AppContext.get(), 45.0F) * 2;
    }

    private static int getDialogHeight() {
        // Integer division happens before the multiply, for example 1920 / 9 = 213, times 5 = 1065
        // rather than 1066.
        return DevicesUtils.getScreenHeight(AppContext.get()) / 9 * 5;
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lib_version_update, container, false);
        bindContentText(root);
        // A dialog the system recreates, for example after a rotation, takes the current screen's size.
        dialogWidth = getDialogWidth();
        dialogHeight = getDialogHeight();
        // If the dialog has no window, the layout call is skipped and the default size applies.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(dialogWidth, dialogHeight);
        }
        return root;
    }

    private void bindContentText(View root) {
        TextView contentView = (TextView)root.findViewById(R.id.content_textview);
        String text = "<p>\n" +
                "\t1,请输入<span style=\"color:#006600;\">要编</span><span style=\"color:#E56600;\">辑的内</span>容\n" +
                "</p>\n" +
                "<p>\n" +
                "\t<span style=\"background-color:#FF9900;\">2,请容</span>\n" +
                "</p>\n" +
                "<p>\n" +
                "\t<span><strong>3,请输入</strong></span>\n" +
                "</p>";
        // Newlines and tabs are removed before parsing, so only the tags shape the displayed text.
        contentView.setText(Html.fromHtml(text.replace("\n", "").replace("\t", "")));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        Parcelable versionBeanP = arguments.getParcelable("versionInfo");
        // Only a VersionBean with the forced flag changes the dialog; otherwise it keeps its
        // default cancelable state.
        if (versionBeanP != null && versionBeanP instanceof VersionBean) {
            if(((VersionBean)versionBeanP).isForceUpdate()) {
                setCancelable(false);
            }
        }

    }
}
