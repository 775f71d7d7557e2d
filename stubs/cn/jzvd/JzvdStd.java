// Stand-in for cn.jzvd.JzvdStd of JiaoZiVideoPlayer (served only for AndroidX): the player with a
// top bar holding a back button and the video title.
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class JzvdStd extends Jzvd {

    protected final TextView backButton;
    protected final TextView titleTextView;

    public JzvdStd(Context context) {
        this(context, null);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub's bar holds only a back button and a title, while JiaoZiVideoPlayer's JzvdStd
        // also shows playback controls such as a start button and a seek bar.
        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setBackgroundColor(0x80000000);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        topBar.setPadding(padding, padding, padding, padding);
        backButton = new TextView(context);
        backButton.setText("返回");
        backButton.setTextColor(0xFFFFFFFF);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backPress();
            }
        });
        topBar.addView(backButton);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(0xFFFFFFFF);
        titleTextView.setPadding(padding, 0, 0, 0);
        topBar.addView(titleTextView);
        addView(topBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    @Override
    public void setUp(String url, String title) {
        super.setUp(url, title);
        titleTextView.setText(title);
    }
}
