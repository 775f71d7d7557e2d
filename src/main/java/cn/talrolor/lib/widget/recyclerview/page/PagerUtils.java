/*
 * Holds two process-wide page-scrolling settings in static fields: fling speed in milliseconds per
 * inch, and the longest time one page scroll may take. PageSnapHelper's scroller reads them. The
 * setters accept any value without checking.
 */
package cn.talrolor.lib.widget.recyclerview.page;

/**
 * 分页滑动的全局参数，PageSnapHelper 翻页时读取
 */
public class PagerUtils {

    /**
     * 滑动速度：滑过一英寸所用的毫秒数，越大越慢
     */
    private static float flingSpeed = 60f;

    /**
     * 一次翻页动画的最长时间（毫秒）
     */
    private static int scrollDuration = 500;

    public static void setFlingSpeed(float millisecondsPerInch) {
        flingSpeed = millisecondsPerInch;
    }

    public static float getFlingSpeed() {
        return flingSpeed;
    }

    public static void setScrollDuration(int duration) {
        scrollDuration = duration;
    }

    public static int getScrollDuration() {
        return scrollDuration;
    }
}
