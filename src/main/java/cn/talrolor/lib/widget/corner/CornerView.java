/*
 * Clips the children of a FrameLayout to a rounded rectangle by drawing them into an offscreen
 * layer that is masked by a filled round rect. onLayout keeps bounds equal to the view's size,
 * draw uses bounds and cornerRadius to build the mask, and setCorner changes the radius and
 * redraws.
 */
package cn.talrolor.lib.widget.corner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CornerView extends FrameLayout {
    private final RectF bounds = new RectF();
    /**
     * Starts at 3 and is scaled by display density in init, so at density 2 it becomes 6 px.
     */
    private float cornerRadius = 3;
    private final Paint contentPaint = new Paint();
    private final Paint maskPaint = new Paint();

    public CornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CornerView(Context context) {
        super(context);
        init();
    }

    /**
     * 初始化操作
     */
    private void init() {
        contentPaint.setAntiAlias(true);
        // SRC_IN keeps content pixels only where the layer below already has alpha, which is
        // inside the round rect.
        contentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.WHITE);

        float density = getResources().getDisplayMetrics().density;
        cornerRadius *= density;
    }

    /**
     * 设置圆角大小
     */
    public void setCorner(float corner) {
        // The value is used as pixels with no density scaling. A value of zero or less makes draw
        // skip the mask.
        this.cornerRadius = corner;
        invalidate();
    }

    /**
     * 获取宽高
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = getWidth();
        int h = getHeight();
        bounds.set(0, 0, w, h);
    }

    /**
     * 绘制
     */
    public void draw(Canvas canvas) {
        if (cornerRadius > 0) {
            // The outer layer receives the white round rect. The inner layer holds the children
            // and is composited onto it with SRC_IN on restore, so the corners outside the rect
            // stay transparent.
            canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
            // 填充圆角矩形形状bounds.
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, maskPaint);
            canvas.saveLayer(bounds, contentPaint, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            // The two restores match the two saveLayer calls: the first merges the content into
            // the mask, and the second merges the result into the canvas.
            canvas.restore();
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }
}
