// Stand-in for cn.jzvd.Jzvd of JiaoZiVideoPlayer (served only for AndroidX): a full-screen player
// view over the Activity's window, playing a URL with the system VideoView (MediaPlayer).
package cn.jzvd;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class Jzvd extends FrameLayout {

    /**
     * Orientation the Activity takes while a player is full screen.
     */
    public static int FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

    static Jzvd CURRENT_JZVD;

    protected final VideoView videoView;
    protected String url;
    protected String title;
    private Activity hostActivity;
    private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private int savedSystemUiVisibility;

    public Jzvd(Context context) {
        this(context, null);
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
        setFocusableInTouchMode(true);
    }

    public void setUp(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public void startVideo() {
        if (url != null) {
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        }
    }

    /**
     * Creates a player of the given class over the Activity's window, turns the Activity to
     * FULLSCREEN_ORIENTATION and starts playing the URL.
     */
    public static void startFullscreenDirectly(Context context, Class<? extends Jzvd> clazz, String url, String title) {
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("startFullscreenDirectly needs an Activity");
        }
        Activity activity = (Activity) context;
        Jzvd player;
        try {
            player = clazz.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create player " + clazz, e);
        }
        if (CURRENT_JZVD != null) {
            CURRENT_JZVD.gotoScreenNormal();
        }
        player.setUp(url, title);
        player.gotoScreenFullscreen(activity);
        player.startVideo();
    }

    void gotoScreenFullscreen(Activity activity) {
        hostActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        savedOrientation = activity.getRequestedOrientation();
        savedSystemUiVisibility = decor.getSystemUiVisibility();
        decor.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        activity.setRequestedOrientation(FULLSCREEN_ORIENTATION);
        CURRENT_JZVD = this;
        requestFocus();
    }

    /**
     * Leaves full screen: stops playing, removes the player and restores the Activity's
     * orientation and system bars.
     */
    public void gotoScreenNormal() {
        videoView.stopPlayback();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (hostActivity != null) {
            hostActivity.getWindow().getDecorView().setSystemUiVisibility(savedSystemUiVisibility);
            hostActivity.setRequestedOrientation(savedOrientation);
            hostActivity = null;
        }
        if (CURRENT_JZVD == this) {
            CURRENT_JZVD = null;
        }
    }

    /**
     * Removes a player that is still on screen (same as leaving full screen here).
     */
    public void clearFloatScreen() {
        videoView.stopPlayback();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (CURRENT_JZVD == this) {
            CURRENT_JZVD = null;
        }
    }

    /**
     * @return true when a full-screen player took the back press and left full screen
     */
    public static boolean backPress() {
        if (CURRENT_JZVD != null) {
            CURRENT_JZVD.gotoScreenNormal();
            return true;
        }
        return false;
    }

    /**
     * Stops playback of the current player; the player stays on screen.
     */
    public static void releaseAllVideos() {
        if (CURRENT_JZVD != null) {
            CURRENT_JZVD.videoView.stopPlayback();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return backPress();
        }
        return super.onKeyDown(keyCode, event);
    }
}
