/*
 * Camera scanning screen that decodes preview frames with ZXing, one frame at a time, and opens a
 * decoded string as a page. onResume clears the decoding flag and opens the camera, onPause
 * releases it, and surfaceCreated attaches the preview once the surface exists. Each preview frame
 * goes through onFrame, which decodes on a background thread and then, on the main thread, either
 * delivers the result or clears the flag so later frames are tried.
 */
package cn.talrolor.lib.qrcode.activity;

import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrolor.lib.qrcode.R;
import cn.talrolor.lib.util.global.ThreadUtils;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.PageManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: 相机预览帧用 ZXing 解码. 解出的内容是 http(s) 地址时直接打开该页面, 否则打开扫码服务页
 * (页面再以 qrCode 调用 appTransaction.getBusinessInfo).
 * extra finishClosingPage 为 true 时, 交出结果后关闭扫码页; 否则返回本页后继续扫码.
 */
public class QRCodeScanActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {

    /**
     * 扫码服务页, 扫码内容作为 qrCode 参数
     */
    public static final String SCAN_PAGE_PATH = "/scanService?qrCode=";

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Taken from the intent extra of the same name; false by default, in which case the scan page
     * stays open under the opened page.
     */
    private boolean finishClosingPage;
    /**
     * 正在解码一帧或已交出结果时为 true, 期间忽略新的预览帧
     */
    private volatile boolean decoding;
    /**
     * Shared by every decode; the decoding flag keeps decodes from overlapping.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scan);
        finishClosingPage = getIntent().getBooleanExtra("finishClosingPage", false);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);

        ImageView backView = (ImageView) findViewById(R.id.layout_toolbar_iv_back);
        backView.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.layout_toolbar_tv_title);
        titleView.setText("扫一扫");

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.qrcode_scan_surface);
        surfaceHolder = surfaceView.getHolder();
        // The camera may open before the surface exists; surfaceCreated then attaches the preview
        // to this holder.
        surfaceHolder.addCallback(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_toolbar_iv_back) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag lets scanning start again when the user comes back after a result,
        // since onCodeDecoded leaves the flag set.
        decoding = false;
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the camera here sets the field to null, so openCamera opens it again on the
        // next resume.
        releaseCamera();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open with no argument returns null when the device has no back-facing camera,
            // hence the null check.
            camera = Camera.open();
            if (camera != null) {
                camera.setPreviewDisplay(surfaceHolder);
                camera.setPreviewCallback(this);
                camera.startPreview();
            }
        } catch (Exception e) {
            LOG.warning(LogModule.QRCODE_SCAN, "Open camera failed: [%s]", e.getMessage());
            // On failure, whatever was opened is released and the field reset, so the next resume
            // tries again.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reset even if release threw, so openCamera never treats a dead camera as still open.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Frames that arrive while a decode runs or after a result was delivered are dropped, not
        // queued.
        if (decoding || data == null || cam == null) {
            return;
        }
        Camera.Size size;
        try {
            size = cam.getParameters().getPreviewSize();
        } catch (Exception e) {
            return;
        }
        onFrame(data, size.width, size.height);
    }

    /**
     * 解码一帧 NV21 (亮度在前) 预览数据, 在后台线程进行; 解出后在主线程交出结果
     */
    public void onFrame(final byte[] data, final int width, final int height) {
        if (decoding) {
            return;
        }
        // The flag is set before the thread hop, so later frames are skipped until this decode
        // finishes.
        decoding = true;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                final String code = decodeFrame(data, width, height);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtils.isNotEmpty(code)) {
                            onCodeDecoded(code);
                        } else {
                            // A null or empty result clears the flag so the next preview frame is
                            // decoded.
                            decoding = false;
                        }
                    }
                });
            }
        });
    }

    /**
     * 用 ZXing 解码一帧, 解不出返回 null
     */
    String decodeFrame(byte[] data, int width, int height) {
        try {
            // Only the luminance plane at the start of the frame is read, over the full width by
            // height with no flip; a 640x480 frame uses its first 307200 bytes.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result != null ? result.getText() : null;
        } catch (Exception e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * 交出扫码结果
     */
    private void onCodeDecoded(String code) {
        LOG.info(LogModule.QRCODE_SCAN, "Scan result: [%s]", code);
        // The camera is released before the page opens, and decoding stays true until onResume
        // clears it.
        releaseCamera();
        String url;
        if (code.startsWith("http://") || code.startsWith("https://")) {
            url = code;
        } else {
            url = DomainManager.getH5Url(SCAN_PAGE_PATH + Uri.encode(code));
        }
        PageManager.getInstance().openPage(this, url);
        if (finishClosingPage) {
            finish();
        }
    }
}
