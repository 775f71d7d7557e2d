/*
 * Hosts a fullscreen JzvdStd player for the url and title passed as intent extras, and closes
 * itself when the player leaves fullscreen. A static weak reference to the live instance lets the
 * static nested CustomJzvd, which has no link to an outer instance, finish the activity from
 * gotoScreenNormal or clearFloatScreen.
 */
package cn.talrolor.lib.widget.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;

import cn.talrolor.lib.widget.R;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import java.lang.ref.WeakReference;

public class VideoPlayerActivity extends FragmentActivity {

  /**
   * Set in onCreate and cleared in onDestroy; being weak, it does not keep a destroyed activity
   * reachable from this static.
   */
  private static WeakReference<VideoPlayerActivity> activityRef = new WeakReference<>(null);

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lib_widget_video_player);
    activityRef = new WeakReference<>(this);

    Intent intent = getIntent();
    String url = intent.getStringExtra("url");
    String title = intent.getStringExtra("title");

    // This is a global Jzvd setting, and VideoLauncher sets landscape instead, so whichever ran
    // last applies.
    Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    JzvdStd.startFullscreenDirectly(this, CustomJzvd.class, url, title);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    activityRef = new WeakReference<>(null);
  }

  @Override
  public void onBackPressed() {
    Jzvd.backPress();
    super.onBackPressed();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Releasing all videos on pause stops playback when the activity goes to the background.
    Jzvd.releaseAllVideos();
  }

  @Keep
  public static class CustomJzvd extends JzvdStd {

    public CustomJzvd(Context context) {
      super(context);
    }

    public CustomJzvd(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    @Override
    public void gotoScreenNormal() {
      super.gotoScreenNormal();
      finishActivity();
    }

    @Override
    public void clearFloatScreen() {
      super.clearFloatScreen();
      finishActivity();
    }

    private void finishActivity() {
      VideoPlayerActivity ref = VideoPlayerActivity.activityRef.get();
      if (ref != null) {
        ref.finish();
      }
    }
  }
}
