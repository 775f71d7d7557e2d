/*
 * Stand-in for Aliyun's face verification SDK (com.aliyun.aliyunface.api.ZIMFacade), which no
 * registry serves. The real SDK runs a camera liveness check against Aliyun's identity service;
 * this stand-in has neither, so every verification answers "not verified" (code 1001) on the main
 * thread, unless a test has set the answer with setAnswer.
 */
package com.aliyun.aliyunface.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class ZIMFacade {
    /** Not verified. */
    public static final int CODE_NOT_VERIFIED = 1001;

    private static int answerCode = CODE_NOT_VERIFIED;
    private static String answerReason = "not verified";

    private final Context context;

    ZIMFacade(Context context) {
        this.context = context;
    }

    public static void install(Context context) {
    }

    /** Device description sent to the server when a verification is initialised. */
    public static String getMetaInfos(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("deviceType", "android");
            json.put("appName", context.getPackageName());
            json.put("deviceModel", Build.MODEL);
            json.put("osVersion", Build.VERSION.RELEASE);
            return json.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    public void verify(String certifyId, boolean useMsgBox, final ZIMCallback callback) {
        final ZIMResponse response = new ZIMResponse(answerCode, answerReason);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.response(response);
            }
        });
    }

    /** For tests: the answer the next verifications give. */
    public static void setAnswer(int code, String reason) {
        answerCode = code;
        answerReason = reason;
    }

    /** For tests: back to "not verified". */
    public static void reset() {
        answerCode = CODE_NOT_VERIFIED;
        answerReason = "not verified";
    }
}
