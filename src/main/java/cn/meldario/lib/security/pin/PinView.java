/*
 * Wraps a VerificationCodeView in a FrameLayout so that it takes a PIN of PIN_LENGTH digits in
 * password mode. The listener, EditText access, reading and clearing all pass straight through to
 * the inner view.
 */
package cn.meldario.lib.security.pin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.tuo.customview.VerificationCodeView;

/**
 * 6位CA证书密码输入框（密文显示）
 */
public class PinView extends FrameLayout {
    /** 密码位数 */
    public static final int PIN_LENGTH = 6;

    private final VerificationCodeView codeView;

    public PinView(Context context) {
        this(context, null);
    }

    /**
     * The inner view is built and configured before addView, at full width and its own height. The
     * one-argument constructor delegates here with null attrs.
     */
    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        codeView = new VerificationCodeView(context);
        codeView.setEtNumber(PIN_LENGTH);
        codeView.setPwdMode(true);
        addView(codeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setInputCompleteListener(VerificationCodeView.InputCompleteListener listener) {
        codeView.setInputCompleteListener(listener);
    }

    public EditText getEditText() {
        return codeView.getEditText();
    }

    public String getInputContent() {
        return codeView.getInputContent();
    }

    public void clearInput() {
        codeView.clearInputContent();
    }
}
