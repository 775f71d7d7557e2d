/*
 * Every constructor installs an input filter that rejects a whole insertion when any of its
 * characters is a UTF-16 surrogate or lies in U+2600–U+27BF. Returning "" drops the inserted text;
 * returning null accepts it unchanged.
 */
package cn.talrolor.lib.widget.textview;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 不允许输入表情的输入框：含表情（代理对字符或 U+2600–U+27BF 符号）的输入整段丢弃。
 * 调用 setFilters 会替换掉这个默认过滤器
 */
public class ContainsEmojiEditText extends EditText {

    public ContainsEmojiEditText(Context context) {
        super(context);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    // One matching character discards the entire insertion, so pasting a sentence
                    // that ends in U+2600 inserts nothing.
                    if (isEmojiCharacter(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        }});
    }

    static boolean isEmojiCharacter(char c) {
        // Surrogates cover every character outside the Basic Multilingual Plane, not only emoji.
        return Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF);
    }
}
