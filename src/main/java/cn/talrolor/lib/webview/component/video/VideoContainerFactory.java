/*
 * Supplies the ViewGroup for full-screen web video; WebViewFragment returns its video container.
 */
package cn.talrolor.lib.webview.component.video;

import android.view.ViewGroup;

/**
 * 提供网页全屏视频的容器
 */
public interface VideoContainerFactory {

    ViewGroup getContainer();
}
