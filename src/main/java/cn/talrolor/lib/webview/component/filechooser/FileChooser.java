/*
 * Entry points for a page's file input: three openFileChooser overloads that differ by accept type
 * and capture, plus onShowFileChooser, whose callback receives a Uri array.
 */
package cn.talrolor.lib.webview.component.filechooser;

import android.net.Uri;

/**
 * 网页 input file 的文件选择器
 */
public interface FileChooser {

    void openFileChooser(FileChooserCallback<Uri> uploadMsg);

    void openFileChooser(FileChooserCallback uploadMsg, String acceptType);

    void openFileChooser(FileChooserCallback<Uri> uploadMsg, String acceptType, String capture);

    boolean onShowFileChooser(FileChooserCallback<Uri[]> filePathCallback);
}
