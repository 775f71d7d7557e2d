/*
 * Shows a full-screen consent dialog with a fixed privacy notice in which two spans act as links.
 * initView sets the text, wraps it in a SpannableStringBuilder holding two PolicyLinkSpan
 * instances and turns on link handling. onClick and the spans all report through one
 * PolicyChoiceListener as "ok", "cancel", "privacy" or "user". No choice closes the dialog here,
 * so the listener decides what each one does.
 */
package cn.talrolor.lib.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.talrolor.lib.util.R;
import cn.talrolor.lib.widget.textview.BlodTextview;

/**
 * 选择对话框
 */
@Keep
public class PolicyCenterDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private PolicyChoiceListener listener;
    private TextView content_tv;
    private BlodTextview title_tv;
    private Button ok_bt,cancel_bt;
    private String title,content;

    /**
     * The listener is needed by the buttons, while the link spans tolerate a null one.
     */
    public PolicyCenterDialog(Context context, String type,String msgcontent,PolicyChoiceListener listener) {
        super(context, R.style.Theme_Light_Dialog);
        this.mContext = context;
        this.listener = listener;
        this.title = type;
        this.content = msgcontent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_policy_dialog);
        // The back key is not blocked, so it cancels the dialog with no callback.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        title_tv = (BlodTextview) findViewById(R.id.title_tv);
        content_tv = (TextView) findViewById(R.id.content_tv);
        cancel_bt = (Button) findViewById(R.id.cancel_bt);
        ok_bt = (Button) findViewById(R.id.ok_bt);
        content_tv.setText("    欢迎您使用星河云示例平台。我们非常重视用户的个人信息和隐私保护，我们将通过《隐私政策》和 " +
                "《用户协议》帮助您了解我们收集、使用、存储和共享个人信息的情况，以及您所享有的相关权利。" +
                "同时我们会采取业界领先的安全防护措施保护您的信息安全。\n您可以通过阅读完整版《隐私政策》和《用户协议》了解详细信息。" +
                "如您已阅读并理解隐私政策和用户协议，请点击“同意”，开始接受我们的服务。");
        // 第二段中《隐私政策》和《用户协议》的位置设为可点击链接
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content_tv.getText().toString());
        // The offsets index characters of the fixed text above, so any edit to that text means
        // recounting them, and an end past the text length makes setSpan throw. Type 1 reports
        // "privacy".
        spannableStringBuilder.setSpan(new PolicyLinkSpan(mContext,1),131,137,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Type 2, like any value other than 1, reports "user".
        spannableStringBuilder.setSpan(new PolicyLinkSpan(mContext,2),138,144,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // 将带有链接的字符串传入TextView中显示
        content_tv.setText(spannableStringBuilder);

        // Without LinkMovementMethod the TextView does not route taps to ClickableSpan.onClick.
        content_tv.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.ok_bt).setOnClickListener(this);
        findViewById(R.id.cancel_bt).setOnClickListener(this);
    }


    /**
     * The listener is used here without a null check, unlike in PolicyLinkSpan.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok_bt) {
            listener.onChoice("ok");
        } else if (id == R.id.cancel_bt) {
            listener.onChoice("cancel");
        }
    }

    @Override
    public void show() {
        super.show();
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialogStyle);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Being non-static, each span reads the dialog's current listener at the time of the tap.
     */
    class PolicyLinkSpan extends ClickableSpan {
        Context context;
        Integer linkType;
        public PolicyLinkSpan(){

        }
        public PolicyLinkSpan(Context context,Integer type){
            this.context = context;
            linkType = type;
        }
        @Override
        public void onClick(@NonNull View view) {
            if(listener!=null){
                // Only 1 means privacy; any other number maps to the user agreement.
                if(linkType==1)
                    listener.onChoice("privacy");
                else
                    listener.onChoice("user");
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Replaces the default link colour and drops the underline for both spans.
            ds.setColor(Color.parseColor("#2B8FFF"));
            ds.setUnderlineText(false);
        }

    }

    /**
     * 点击结果回调
     */
    public interface PolicyChoiceListener {
        /**
         * Receives one of four strings: "ok", "cancel", "privacy" or "user".
         */
        void onChoice(String str);
    }
}
