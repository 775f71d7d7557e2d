/*
 * Draws a circular progress indicator: a full grey ring with a blue arc over it, starting at the
 * top and sweeping clockwise in proportion to progress. Two centered text lines show the
 * percentage and "current/total". setProgress stores the new values and invalidates. onDraw
 * recomputes all geometry and text sizes from the current view size on every draw.
 */
package cn.talrolor.lib.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.talrolor.lib.util.system.DevicesUtils;

/**
 * 圆形进度条：灰色圆环上画出进度弧，中间显示百分比，下方显示"当前/总大小"
 */
public class CustomCircleProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int progress;
    private String currentSize = "";
    private String totalSize = "";

    public CustomCircleProgressBar(Context context) {
        this(context, null);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = DevicesUtils.dp2px(context, 4);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#E0E0E0"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#1E88E5"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param progress 进度 0~100，超出范围时按边界值显示
     * @param current  已完成大小的文字
     * @param total    总大小的文字
     */
    public void setProgress(int progress, String current, String total) {
        // Clamped into 0..100: -5 becomes 0 and 130 becomes 100.
        this.progress = Math.max(0, Math.min(100, progress));
        // Null texts become empty strings, so the label never shows the word null.
        this.currentSize = current == null ? "" : current;
        this.totalSize = total == null ? "" : total;
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the oval by half the stroke so the ring stays inside the view. For a 200×100 view
        // with stroke 8: size is 100, left is 50+4=54 and top is 0+4=4, giving an oval from (54,4)
        // to (146,96).
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // -90 degrees is 12 o'clock; progress 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The text height is a fifth of the smaller side, and cy is used as the baseline, so the
        // percentage sits just above the center. The size label's baseline is size/6 lower, at a
        // tenth of the size.
        textPaint.setTextSize(size / 5);
        canvas.drawText(progress + "%", cx, cy, textPaint);
        textPaint.setTextSize(size / 10);
        canvas.drawText(currentSize + "/" + totalSize, cx, cy + size / 6, textPaint);
    }
}
