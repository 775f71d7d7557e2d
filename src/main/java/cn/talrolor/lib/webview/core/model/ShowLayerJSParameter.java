/*
 * Holds the arguments for a layer requested from JavaScript: a color string, an alpha value and a
 * cancelable flag, each with a getter and setter. isValid checks only that rgb is non-empty. alpha
 * and cancelable keep their defaults of 0.0 and false when they are not set.
 */
package cn.talrolor.lib.webview.core.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text.StringUtils;

/**
 * <pre>
 *     desc   : showLayer JS方法的参数
 * </pre>
 */


@Keep
public class ShowLayerJSParameter {

    private String rgb;
    private float alpha;
    private boolean cancelable;

    /**
     * Only rgb is checked. A parameter with rgb set and alpha left at 0.0 still counts as valid.
     */
    public boolean isValid() {
        return !StringUtils.isEmpty(rgb);
    }

    public String getRgb() {
        return rgb;
    }

    public void setRgb(String rgb) {
        this.rgb = rgb;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public String toString() {
        // Builds a log-friendly form. A null rgb prints as 'null' inside the quotes.
        final StringBuffer sb = new StringBuffer("ShowLayerJSParameter{");
        sb.append("rgb='").append(rgb).append('\'');
        sb.append(", alpha=").append(alpha);
        sb.append(", cancelable=").append(cancelable);
        sb.append('}');
        return sb.toString();
    }

}
