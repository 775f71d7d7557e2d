// Stand-in for com.tuo.customview.VerificationCodeView (JackTuoTuo's VerificationCodeView, not served
// by any registry): a row of code boxes over a hidden EditText; tells its listener when all boxes are
// filled or a digit is deleted.
package com.tuo.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class VerificationCodeView extends RelativeLayout {

    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent();
    }

    private final LinearLayout boxes;
    private final EditText editText;
    private int etNumber = 6;
    private boolean pwdMode = true;
    private InputCompleteListener inputCompleteListener;
    private String inputContent = "";

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    /**
     * The attributes go to the superclass only: box count, box look and password mode come from
     * fixed values and the setters, while the library reads them from its own XML attributes.
     */
    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxes = new LinearLayout(context);
        boxes.setOrientation(LinearLayout.HORIZONTAL);
        addView(boxes, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setCursorVisible(false);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.TRANSPARENT);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onContentChanged(s.toString());
            }
        });
        setEtNumber(etNumber);
    }

    public void setEtNumber(int etNumber) {
        this.etNumber = etNumber;
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(etNumber)});
        boxes.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < etNumber; i++) {
            TextView box = new TextView(getContext());
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            box.setTextColor(Color.parseColor("#222222"));
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setStroke((int) density, Color.parseColor("#9E9E9E"));
            box.setBackground(border);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (48 * density), 1);
            lp.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
            boxes.addView(box, lp);
        }
        refreshBoxes();
    }

    public void setPwdMode(boolean pwdMode) {
        this.pwdMode = pwdMode;
        refreshBoxes();
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public EditText getEditText() {
        return editText;
    }

    public String getInputContent() {
        return inputContent;
    }

    public void clearInputContent() {
        editText.setText("");
    }

    private void onContentChanged(String content) {
        boolean deleted = content.length() < inputContent.length();
        inputContent = content;
        refreshBoxes();
        if (inputCompleteListener == null) {
            return;
        }
        if (deleted) {
            inputCompleteListener.deleteContent();
        } else if (content.length() == etNumber) {
            inputCompleteListener.inputComplete();
        }
    }

    private void refreshBoxes() {
        for (int i = 0; i < boxes.getChildCount(); i++) {
            TextView box = (TextView) boxes.getChildAt(i);
            if (i < inputContent.length()) {
                box.setText(pwdMode ? "●" : String.valueOf(inputContent.charAt(i)));
            } else {
                box.setText("");
            }
        }
    }

    @Override
    public boolean performClick() {
        editText.requestFocus();
        return super.performClick();
    }
}
