/*
 * Stand-in for RandomTextView (com.example.liangmutian.randomtextviewlibrary), which no registry
 * serves: start() rolls each digit of the text up to its value, digit i taking offsets[i] extra
 * steps, then shows the text as set.
 */
package com.example.liangmutian.randomtextviewlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RandomTextView extends TextView {
    private static final int STEP_MS = 50;

    private int[] offsets = new int[0];
    private String target = "";
    private int step;

    public RandomTextView(Context context) {
        super(context);
    }

    public RandomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPianyilian(int[] offsets) {
        this.offsets = offsets == null ? new int[0] : offsets;
    }

    public void start() {
        target = getText().toString();
        step = 0;
        removeCallbacks(roll);
        post(roll);
    }

    private final Runnable roll = new Runnable() {
        @Override
        public void run() {
            StringBuilder shown = new StringBuilder();
            boolean done = true;
            for (int i = 0; i < target.length(); i++) {
                char c = target.charAt(i);
                int steps = (Character.isDigit(c) ? c - '0' : 0) + (i < offsets.length ? offsets[i] : 0);
                if (!Character.isDigit(c) || step >= steps) {
                    shown.append(c);
                } else {
                    shown.append((char) ('0' + step % 10));
                    done = false;
                }
            }
            setText(shown);
            step++;
            if (!done) {
                postDelayed(this, STEP_MS);
            }
        }
    };
}
