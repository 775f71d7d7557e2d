/*
 * Shows a face-verification failure screen with the reason from the launching intent's
 * "err_reason" extra, and lets the user either close just this screen or abandon the whole flow.
 * Abandoning asks for confirmation in a dialog, then reports a cancelled, failed result to the
 * callback registered through the static setCallback, clears that callback and finishes every
 * activity tracked by ActivityStack. If setCallback was not called before the user confirms, no
 * result is reported.
 */
package cn.meldario.lib.verify.personal.upload;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.widget.loading.LoadingView;
import cn.meldario.lib.verify.personal.R;
import cn.meldario.lib.verify.personal.callback.PersonalVerifyCallback;

import java.lang.ref.WeakReference;

public class FaceResultActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView failText;
    private TextView failBackView;
    private Button confirmButton;
    private LoadingView loadingView;

    private String errReason;

    /**
     * Held weakly, so this static field does not keep the caller alive; get() can return null once
     * the callback has been garbage-collected.
     */
    private static WeakReference<PersonalVerifyCallback> callback = new WeakReference<>(null);

    public static void setCallback(PersonalVerifyCallback _callback) {
        FaceResultActivity.callback = new WeakReference<>(_callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DevicesUtils.setupActivityWindow(this);

        setContentView(R.layout.activity_face_result);

        // If the extra is absent this is null, and the failure text is then shown empty.
        errReason = getIntent().getStringExtra("err_reason");

        initViews();
    }

    private void initViews() {
        failText = (TextView) findViewById(R.id.face_fail_text);
        failBackView = (TextView) findViewById(R.id.face_fail_back);
        confirmButton = (Button) findViewById(R.id.lib_verify_personal_activity_upload_id_confirm_btn); // 确认按钮
        loadingView = (LoadingView) findViewById(R.id.lib_verify_personal_activity_input_idcard_pb_fl);
        // The confirm button goes to this activity's onClick, which only closes this screen and
        // reports nothing.
        confirmButton.setOnClickListener(this);

        failText.setText(errReason);

        failBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCancelDialog();
            }
        });
    }

    // 弹出个确认框
    private void showCancelDialog() {
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.lib_verify_personal_dialog, null);
        Button ok = (Button)layout.findViewById(R.id.ok_bt);
        Button cancel = (Button)layout.findViewById(R.id.cancel_bt);
        // 对话框
        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        // Integer division runs before the multiply, so the dialog width is three fifths of the
        // screen rounded down, e.g. 1080 / 5 * 3 = 648.
        int width = DevicesUtils.getScreenWidth(AppContext.getContext()) / 5 * 3;
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 重新设置了宽高是需要调此方法才生效的
        window.setAttributes(params);
        dialog.setContentView(layout);
        dialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read into a local before the field is cleared, because clearing first would lose
                // the callback.
                final PersonalVerifyCallback callback = getCallback();
                if (callback != null) {
                    callback.onPersonalVerifyComplete(false, false, "认证失败 [用户取消]");
                }
                // Replaced by an empty reference, so a second confirmation reports nothing.
                FaceResultActivity.callback = new WeakReference<>(null);
                dialog.dismiss();
                ActivityStack.getInstance().finishAllActivities();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lib_verify_personal_activity_upload_id_confirm_btn) {
            finish();
        }
    }

    private PersonalVerifyCallback getCallback() {
        // Returns null when no callback was set or it has been garbage-collected.
        return FaceResultActivity.callback != null ? FaceResultActivity.callback.get() : null;
    }
}
