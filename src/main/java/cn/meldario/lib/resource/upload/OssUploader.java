/*
 * Uploads one file with a signed HTTP PUT. upload runs putObject on a background thread through
 * ThreadUtils and posts the boolean result to the main thread. putObject reads credentials from
 * the FileInfo's AccessTokenResponse and picks the host, object key and bucket. It then builds the
 * URL with buildObjectUrl and signs an HMAC-SHA1 string over the method, content type, date, token
 * header and resource. The request runs through one shared OkHttpClient, and on success the URL is
 * written into the FileInfo before the listener runs.
 */
package cn.meldario.lib.resource.upload;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Base64;

import cn.talrolor.lib.util.global.ThreadUtils;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.meldario.lib.resource.model.AccessTokenResponse;
import cn.meldario.lib.resource.model.FileInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 把文件 PUT 到 OSS (阿里云 OSS 的 PutObject, 用凭证里的 STS 临时密钥签名).
 * 凭证、Bucket、对象名来自 FileInfo 上的 AccessTokenResponse; Endpoint 优先用凭证返回的.
 */
public class OssUploader {

    /**
     * Shared by all instances, so connections are pooled; the 60-second write timeout covers
     * sending the file body.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Fallback host, used only when the credential's endpoint is empty.
     */
    private final String endpoint;

    /**
     * Only written to the log; it does not change how the upload is done.
     */
    private final int ossType;

    /**
     * Package-private; instances come from OssUploaderFactory.create in this package.
     */
    OssUploader(String endpoint, int ossType) {
        this.endpoint = endpoint;
        this.ossType = ossType;
    }

    /**
     * 异步上传, 结果在主线程回调; 成功时 FileInfo 带上访问地址
     */
    public void upload(Context context, @NonNull final FileInfo fileInfo, @NonNull final UploadListener listener) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // putObject blocks on the network call, which is why it runs here on the worker
                // thread and not on the main thread.
                final boolean success = putObject(fileInfo);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // By the time this runs, fileInfo already holds any URL that putObject
                        // set.
                        listener.onComplete(success, fileInfo);
                    }
                });
            }
        });
    }

    private boolean putObject(FileInfo fileInfo) {
        AccessTokenResponse token = fileInfo.getAccessTokenResponse();
        // Both credentials and a target path are required; without them no request is made.
        if (token == null || StringUtils.isEmpty(fileInfo.getTargetFilePath())) {
            LOG.warning(LogModule.UPLOAD, "Oss upload failed, no token or file");
            return false;
        }
        // The credential's endpoint wins over the configured one; the configured value is used
        // only when the credential gives none.
        String host = StringUtils.isNotEmpty(token.getEndpoint()) ? token.getEndpoint() : endpoint;
        if (StringUtils.isEmpty(host)) {
            LOG.warning(LogModule.UPLOAD, "Oss upload failed, endpoint is empty");
            return false;
        }
        if (!host.startsWith("http://") && !host.startsWith("https://")) {
            host = "https://" + host;
        }
        // Without a server-given key, the key is the MD5 plus the suffix; for example, MD5 "abc"
        // and ".png" give "abc.png", and a null suffix adds nothing.
        String objectKey = StringUtils.isNotEmpty(token.getObjectKey()) ? token.getObjectKey() : fileInfo.getMd5() +
                (fileInfo.getFileSuffix() != null ? fileInfo.getFileSuffix() : "");
        String bucket = token.getBucketName();
        String objectUrl = buildObjectUrl(host, bucket, objectKey);

        String contentType = "application/octet-stream";
        String date = httpDate();
        // The signed resource always starts with "/" and includes the bucket when there is one:
        // bucket "b" and key "k" give "/b/k", and no bucket gives "/k".
        String resource = "/" + (StringUtils.isNotEmpty(bucket) ? bucket + "/" : "") + objectKey;
        StringBuilder ossHeaders = new StringBuilder();
        if (StringUtils.isNotEmpty(token.getSecurityToken())) {
            ossHeaders.append("x-oss-security-token:").append(token.getSecurityToken()).append("\n");
        }
        // Lines are method, empty Content-MD5, content type, date, then the optional token header,
        // then the resource; this must match what is sent, which is why the same contentType and
        // date are used on the request.
        String stringToSign = "PUT\n\n" + contentType + "\n" + date + "\n" + ossHeaders + resource;

        // The body streams the target file, and OkHttp takes Content-Type from the body's media
        // type, so it matches the signed content type.
        Request.Builder builder = new Request.Builder()
                .url(objectUrl)
                .put(RequestBody.create(MediaType.parse(contentType), new File(fileInfo.getTargetFilePath())))
                .header("Date", date);
        if (StringUtils.isNotEmpty(token.getSecurityToken())) {
            builder.header("x-oss-security-token", token.getSecurityToken());
        }
        // The header has the form "OSS <id>:<base64 signature>" and is added only when both key
        // parts are present.
        if (StringUtils.isNotEmpty(token.getAccessKeyId()) && StringUtils.isNotEmpty(token.getAccessKeySecret())) {
            builder.header("Authorization", "OSS " + token.getAccessKeyId() + ":" + sign(token.getAccessKeySecret(), stringToSign));
        }

        LOG.info(LogModule.UPLOAD, "Oss upload start, ossType: [%s], url: [%s]", ossType, objectUrl);
        Response response = null;
        try {
            // A synchronous execute; upload keeps this call off the main thread.
            response = CLIENT.newCall(builder.build()).execute();
            if (response.isSuccessful()) {
                // A fileUrl from the server takes precedence over the computed object URL.
                fileInfo.setFileUrl(StringUtils.isNotEmpty(token.getFileUrl()) ? token.getFileUrl() : objectUrl);
                return true;
            }
            // Non-2xx responses and exceptions are both logged and both end with a false result.
            LOG.warning(LogModule.UPLOAD, "Oss upload failed, code: [%s]", response.code());
        } catch (Exception e) {
            LOG.warning(LogModule.UPLOAD, "Oss upload failed, error: [%s]", e.getMessage());
        } finally {
            // Closes the response on every path so the connection goes back to the pool.
            if (response != null) {
                response.close();
            }
        }
        return false;
    }

    /**
     * 域名形式用 bucket 子域名; IP 或 localhost 用路径形式
     */
    static String buildObjectUrl(String host, String bucket, String objectKey) {
        Uri uri = Uri.parse(host);
        // The encoded authority keeps any port, so the port survives in both URL styles.
        String authority = uri.getEncodedAuthority();
        String hostName = uri.getHost() != null ? uri.getHost() : "";
        // Path style applies when there is no bucket, the host is localhost, the host is only
        // digits and dots, or the host contains a colon; otherwise the bucket becomes a subdomain.
        boolean pathStyle = StringUtils.isEmpty(bucket) || "localhost".equals(hostName)
                || hostName.matches("[0-9.]+") || hostName.contains(":");
        if (pathStyle) {
            return uri.getScheme() + "://" + authority + "/" + (StringUtils.isNotEmpty(bucket) ? bucket + "/" : "") + objectKey;
        }
        return uri.getScheme() + "://" + bucket + "." + authority + "/" + objectKey;
    }

    private static String httpDate() {
        // Produces a GMT date in the form used by HTTP Date headers. The US locale keeps day and
        // month names in English on any device. A new formatter is made per call because
        // SimpleDateFormat is not thread-safe and uploads run on worker threads.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    private static String sign(String secret, String data) {
        try {
            // HMAC-SHA1 over the UTF-8 bytes, encoded as Base64 with NO_WRAP so the header value
            // stays on one line.
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
