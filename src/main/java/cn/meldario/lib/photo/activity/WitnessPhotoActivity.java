/*
 * Single-shot camera screen for a witness photo. onCreate parses the "json" extra into a
 * SelectPictureJSParameter and builds a PhotoSelector with itself as listener; the take button
 * opens the camera and camera results are forwarded to the selector. Upload success or failure,
 * back press and bad parameters all end in onSelectPictureComplete. It reports once to the
 * listener stored by setCallback, then finishes. setCallback must run before launch, because the
 * listener is read only when the screen completes.
 */
package cn.meldario.lib.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.utils.JsonUtils;
import com.gardevik.hyzmvp.R;
import cn.meldario.lib.photo.model.SelectPictureJSParameter;
import cn.meldario.lib.photo.picker.PhotoSelector;
import cn.meldario.lib.photo.picker.SelectPictureListener;
import cn.meldario.lib.resource.model.FileInfo;

import java.lang.ref.WeakReference;

/**
 * 项目见证拍照页面: 用相机拍一张见证照片并上传, 结果交给 setCallback 设置的监听器后关闭页面.
 * 启动参数 extra "json" 与 selectPicture 的参数相同.
 */
public class WitnessPhotoActivity extends FragmentActivity implements View.OnClickListener, SelectPictureListener {

    /**
     * Static and weak: shared by every instance, replaced by each setCallback, and if the listener
     * is garbage-collected first the result is dropped without notice.
     */
    private static WeakReference<SelectPictureListener> callbackRef = new WeakReference<>(null);

    public static void setCallback(SelectPictureListener callback) {
        callbackRef = new WeakReference<>(callback);
    }

    /**
     * Stays null when the parameters fail to parse or validate, and then the take button does
     * nothing.
     */
    private PhotoSelector photoSelector;

    /**
     * 已回调过, 防止重复通知
     */
    private boolean completed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_photo_activity_witness);

        ImageView backView = (ImageView) findViewById(R.id.layout_toolbar_iv_back);
        backView.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.layout_toolbar_tv_title);
        titleView.setText("项目见证");
        findViewById(R.id.lib_photo_witness_take_btn).setOnClickListener(this);

        String json = getIntent().getStringExtra("json");
        SelectPictureJSParameter parameter = null;
        // A parse exception is logged and leaves parameter null, which the check below turns into
        // a failure report.
        try {
            parameter = JsonUtils.parseObject(json, SelectPictureJSParameter.class);
        } catch (Exception e) {
            LOG.warning(LogModule.PHOTO, "Witness parameter parse failed: [%s]", json);
        }
        // Invalid input ends the screen at once through the normal completion path, so the
        // listener still gets exactly one failure.
        if (parameter == null || !parameter.isValid()) {
            onSelectPictureComplete(false, "参数不合法", null);
            return;
        }
        // Passing this as listener routes the selector's upload result into
        // onSelectPictureComplete below.
        photoSelector = new PhotoSelector(parameter.getResourceType(), parameter.getOwnerType(), parameter.getUserId(),
                parameter.getCompanyId(), parameter.getBusinessType(), this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_toolbar_iv_back) {
            onBackPressed();
        } else if (id == R.id.lib_photo_witness_take_btn) {
            if (photoSelector != null) {
                photoSelector.openCamera(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; finishing happens inside onSelectPictureComplete, and it reports a
        // cancel only if nothing was reported yet.
        onSelectPictureComplete(false, "用户取消", null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result so the selector can handle the camera capture it started.
        if (photoSelector != null) {
            photoSelector.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSelectPictureComplete(boolean isSuccess, String errorMsg, FileInfo fileInfo) {
        // 每次打开只回调一次, 回调后关闭页面
        if (completed) {
            return;
        }
        completed = true;
        // The listener may already be gone, and finish still runs so the screen never stays open.
        SelectPictureListener callback = callbackRef.get();
        if (callback != null) {
            callback.onSelectPictureComplete(isSuccess, errorMsg, fileInfo);
        }
        finish();
    }
}
