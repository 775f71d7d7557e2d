/*
 * Opens a URL with its title directly in the JzvdStd fullscreen player, first setting the global
 * fullscreen orientation to landscape.
 */
package cn.talrolor.lib.widget.videoplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

public class VideoLauncher {

  public static void startFullscreen(Activity activity, String title, String url) {
    Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    JzvdStd.startFullscreenDirectly(activity, JzvdStd.class, url, title);
  }
}
