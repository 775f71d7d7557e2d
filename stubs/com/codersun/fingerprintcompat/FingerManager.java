// Stand-in for com.codersun.fingerprintcompat.FingerManager (FingerprintCompat, not served by any
// registry). Support and the check itself go through the platform FingerprintManager; the prompt is a
// plain dialog with a title, a description and a cancel button.
package com.codersun.fingerprintcompat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

@TargetApi(Build.VERSION_CODES.M)
public class FingerManager {

    public enum SupportResult {
        /** 设备不支持指纹 */
        DEVICE_UNSUPPORTED,
        /** 支持但未录入指纹 */
        SUPPORT_WITHOUT_DATA,
        /** 支持并且已录入指纹 */
        SUPPORT
    }

    private static final String PREFS = "finger_manager";
    private static final String KEY_ENROLLED = "enrolled";

    private final Builder builder;
    private AlertDialog dialog;
    private CancellationSignal cancellationSignal;
    private boolean finished;

    private FingerManager(Builder builder) {
        this.builder = builder;
    }

    public static SupportResult checkSupport(Context context) {
        FingerprintManager manager = getManager(context);
        if (manager == null || !manager.isHardwareDetected()) {
            return SupportResult.DEVICE_UNSUPPORTED;
        }
        if (!manager.hasEnrolledFingerprints()) {
            return SupportResult.SUPPORT_WITHOUT_DATA;
        }
        return SupportResult.SUPPORT;
    }

    /**
     * 记录当前的指纹录入状态，之后的startListener据此判断指纹数据是否变化
     */
    public static void updateFingerData(Context context) {
        prefs(context).edit().putBoolean(KEY_ENROLLED, hasEnrolled(context)).apply();
    }

    public static Builder build() {
        return new Builder();
    }

    /**
     * 弹出指纹提示并开始识别；context为Activity时显示提示框
     */
    public void startListener(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.contains(KEY_ENROLLED) && prefs.getBoolean(KEY_ENROLLED, false) != hasEnrolled(context)) {
            if (builder.fingerChangeCallback != null) {
                builder.fingerChangeCallback.onFingerDataChange();
            }
            return;
        }
        FingerprintManager manager = getManager(context);
        if (manager == null) {
            deliverError("设备不支持指纹");
            return;
        }
        if (context instanceof Activity) {
            dialog = new AlertDialog.Builder(context)
                    .setTitle(builder.title)
                    .setMessage(builder.des)
                    .setCancelable(false)
                    .setNegativeButton(builder.negativeText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            cancel();
                        }
                    })
                    .create();
            dialog.show();
        }
        cancellationSignal = new CancellationSignal();
        manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (finish() && builder.fingerCheckCallback != null) {
                    builder.fingerCheckCallback.onSucceed(result);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (dialog != null) {
                    dialog.setMessage("指纹不匹配，请重试");
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    return;
                }
                deliverError(errString == null ? "" : errString.toString());
            }
        }, new Handler(Looper.getMainLooper()));
    }

    private void cancel() {
        if (finish() && builder.fingerCheckCallback != null) {
            builder.fingerCheckCallback.onCancel();
        }
    }

    private void deliverError(String error) {
        if (finish() && builder.fingerCheckCallback != null) {
            builder.fingerCheckCallback.onError(error);
        }
    }

    /**
     * 结束识别并关闭提示框；只有第一次调用返回true
     */
    private boolean finish() {
        if (finished) {
            return false;
        }
        finished = true;
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        return true;
    }

    private static FingerprintManager getManager(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    private static boolean hasEnrolled(Context context) {
        FingerprintManager manager = getManager(context);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static class Builder {
        private Context application;
        private String title;
        private String des;
        private String negativeText;
        private SimpleFingerCheckCallback fingerCheckCallback;
        private AonFingerChangeCallback fingerChangeCallback;

        public Builder setApplication(Context application) {
            this.application = application;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDes(String des) {
            this.des = des;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setFingerCheckCallback(SimpleFingerCheckCallback fingerCheckCallback) {
            this.fingerCheckCallback = fingerCheckCallback;
            return this;
        }

        public Builder setFingerChangeCallback(AonFingerChangeCallback fingerChangeCallback) {
            this.fingerChangeCallback = fingerChangeCallback;
            return this;
        }

        public FingerManager create() {
            return new FingerManager(this);
        }
    }
}
