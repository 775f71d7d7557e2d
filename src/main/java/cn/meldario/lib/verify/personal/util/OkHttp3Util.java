/*
 * Sends multipart form uploads over one shared OkHttp client. getInstance builds the client on
 * first use, with 20-second read, write and connect timeouts, and returns that same client on
 * later calls. upLoadFile turns a parameter map into form parts, adds the token as the
 * Authorization header and posts asynchronously, so the caller's Callback receives the outcome.
 */
package cn.meldario.lib.verify.personal.util;

import android.support.annotation.Keep;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@Keep
public class OkHttp3Util {

    /**
     * Created on first use by getInstance and reused by every upload after that.
     */
    private static OkHttpClient okHttpClient;

    private OkHttp3Util() {
    }

    public static OkHttpClient getInstance() {

        if (okHttpClient == null) {
            synchronized (OkHttp3Util.class) {

                if (okHttpClient == null) {
                    okHttpClient = new OkHttpClient.Builder()
                            .readTimeout(20, TimeUnit.SECONDS)//设置读取超时时间
                            .writeTimeout(20, TimeUnit.SECONDS)//设置写的超时时间
                            .connectTimeout(20, TimeUnit.SECONDS)//设置连接超时时间
                            .build();
                }

            }
        }

        return okHttpClient;


    }

    /**
     * A map value that is a File becomes a file part named after the file and sent with no media
     * type; any other value is sent as its toString text. If building the request throws, for
     * example on a null value, the exception is only printed and the callback is never invoked.
     */
    public static <T> void upLoadFile(String url,String token, HashMap<String, Object> params, Callback callback) {
        try {
            OkHttpClient client = OkHttp3Util.getInstance();
            Request request;
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            for (String key : params.keySet()) {
                Object object = params.get(key);
                if (!(object instanceof File)) {
                    builder.addFormDataPart(key, object.toString());
                } else {
                    File file = (File) object;
                    builder.addFormDataPart(key, file.getName(), RequestBody.create(null, file));
                }
            }
            RequestBody body = builder.build();
            request = new Request.Builder().url(url).addHeader("Authorization", token).post(body).build();
            Call call = client.newCall(request);
            call.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
