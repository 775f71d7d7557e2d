/*
 * Uploads one file at a time on behalf of an owner and reports the result to an UploadListener
 * that is held weakly. upload stores the file as currentFile, and a background task compresses it
 * if needed and computes its MD5. An environment flag then chooses the route. Either the file goes
 * straight to an identity-photo endpoint, or it follows three steps: get an access token from
 * requestTokenUrl, upload to object storage with the uploader that matches the token's type, and
 * post the server token to notifyServerUrl. configure must run before construction, and the
 * replies to the token request and the notify request both arrive at onResponse.
 */
package cn.meldario.lib.resource;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.base.RequestListener;
import cn.talrolor.lib.network.request.model.BodyFormat;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.network.request.model.RequestType;
import cn.talrolor.lib.network.request.model.ResultCode;
import cn.talrolor.lib.util.hash.HashUtils;
import cn.talrolor.lib.util.image.ImageUtils;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.task.BackgroundTask;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.EnvConfig;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.meldario.lib.resource.upload.OssUploader;
import cn.meldario.lib.resource.upload.OssUploaderFactory;
import cn.meldario.lib.resource.upload.UploadListener;
import cn.meldario.lib.resource.model.AccessTokenParameter;
import cn.meldario.lib.resource.model.AccessTokenResource;
import cn.meldario.lib.resource.model.AccessTokenResponse;
import cn.meldario.lib.resource.model.FileInfo;
import cn.meldario.lib.resource.model.FileType;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述: 负责文件上传
 */
public class ResourceUploader implements RequestListener {
    /**
     * 获取上传token的地址
     */
    private static String requestTokenUrl;
    /**
     * Oss服务器地址
     */
    private static String ossEndpoint;
    /**
     * 回调服务器地址
     */
    private static String notifyServerUrl;

    /**
     * Application Context
     */
    private final Context context;
    /**
     * 所有者Id
     */
    private final String ownerId;
    /**
     * 回调接口
     */
    private final WeakReference<UploadListener> listenerRef;

    /**
     * 获取AccessToken Http
     */
    private HttpRequest requestCall;
    /**
     * 通知服务器 Http
     */
    private HttpRequest notifyCall;
    /**
     * OSS上传工具
     */
    private OssUploader ossUploader;
    /**
     * 当前文件
     */
    private FileInfo currentFile;

    /**
     * 配置上传ESP配置
     *
     * @param requestTokenUrl 获取上传token的地址
     * @param ossEndpoint     Oss Endpoint
     * @param notifyServerUrl 通知服务器地址
     */
    public static void configure(String requestTokenUrl, String ossEndpoint, String notifyServerUrl) {
        // These values are static, so they apply to every uploader. The constructor requires the
        // token and notify URLs, while ossEndpoint is read only when an upload reaches object
        // storage.
        ResourceUploader.requestTokenUrl = requestTokenUrl;
        ResourceUploader.ossEndpoint = ossEndpoint;
        ResourceUploader.notifyServerUrl = notifyServerUrl;
    }

    /**
     * 带参构造函数
     *
     * @param context  Context
     * @param ownerId  所有者id
     * @param listener 异步监听器
     */
    public ResourceUploader(Context context, String ownerId, @Nullable UploadListener listener) {
        // Keeps the application context rather than the one passed in, so the background and
        // network callbacks do not reference an activity.
        this.context = context.getApplicationContext();
        if (context == null) {
            throw new NullPointerException("context can not null");
        }
        // Throws when configure has not supplied the token URL or the notify URL.
        if (requestTokenUrl == null) {
            throw new NullPointerException("requestTokenUrl can not null");
        }
        if (notifyServerUrl == null) {
            throw new NullPointerException("notifyServerUrl can not null");
        }
        this.ownerId = ownerId;
        // The listener may be null. Because it is held weakly, results are dropped without notice
        // if the listener is collected before completion.
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * 上传文件
     *
     * @param fileInfo 文件附加信息<br/>
     *                 * 文件类型<br/>
     *                 * 文件标记<br/>
     *                 * 业务类型<br/>
     *                 * 源文件名字<br/>
     *                 * 待上传文件路径<br/>
     */
    public void upload(@NonNull FileInfo fileInfo) {
        // Later steps and failure reports read currentFile, so each instance carries one upload at
        // a time.
        this.currentFile = fileInfo;

        // A missing source path fails at once through the listener, before any background work
        // starts.
        if (StringUtils.isEmpty(fileInfo.getSrcFilePath())) {
            LOG.warning(LogModule.UPLOAD, "srcFilePath can not null");
            notifyUploadFailed();
            return;
        }

        //预处理(先压缩再上传)
        prepareFile(fileInfo);
    }

    /**
     * 删除临时文件
     *
     * @param fileInfo FileInfo
     */
    public static void deleteTempFile(@NonNull FileInfo fileInfo) {
        // Deletes only the target path, and only for files marked as temporary. The source file is
        // never deleted here.
        if (fileInfo != null && fileInfo.isTempFile() && !TextUtils.isEmpty(fileInfo.getTargetFilePath())) {
            File tempFile = new File(fileInfo.getTargetFilePath());

            if (tempFile.exists()) {
                //存在删除临时文件
                boolean deleteResult = tempFile.delete();
                LOG.info(LogModule.UPLOAD, "Upload file success, delete temporary file, srcFilePath: [%s], "
                        + "targetFilePath: [%s], deleteResult: [%s]", fileInfo.getSrcFilePath(), fileInfo.getTargetFilePath(),
                        String.valueOf(deleteResult));
            }
        }
    }

    /**
     * 获取监听器
     *
     * @return UploadListener
     */
    private UploadListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    /**
     * 通知上传失败
     */
    private void notifyUploadFailed() {
        // Does nothing when the listener is null or has been collected.
        UploadListener listener = getListener();
        if (listener != null) {
            listener.onComplete(false, currentFile);
        }
    }

    /**
     * 文件预处理（图片压缩）
     *
     * @param fileInfo FileInfo
     */
    private void prepareFile(@NonNull final FileInfo fileInfo) {
        // Compression, reading the image size and MD5 hashing run in the background. onPostExecute
        // then chooses the next step from what was stored on the FileInfo.
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                String targetFilePath = null;
                //压缩图片
                if (fileInfo.isNeedCompress()) {
                    // Compresses unless a target path and a positive width and height are already
                    // known. For example, a width of 0 forces compression even when a target path
                    // is set.
                    if (TextUtils.isEmpty(fileInfo.getTargetFilePath()) || fileInfo.getWidth() <= 0 || fileInfo.getHeight() <= 0) {
                        targetFilePath = compressImage();
                    } else {
                        targetFilePath = fileInfo.getTargetFilePath();
                    }
                } else {
                    // Without compression, the source file itself is uploaded.
                    targetFilePath = fileInfo.getSrcFilePath();
                }
                // A failed compression returns null, and the FileInfo is then left unchanged here.
                if (!TextUtils.isEmpty(targetFilePath)) {
                    fileInfo.setTargetFilePath(targetFilePath);
                    //计算MD5
                    if (StringUtils.isEmpty(fileInfo.getMd5())) {
                        // Hashes the target file, which is the one that gets uploaded. An MD5 that
                        // is already set is kept.
                        fileInfo.setMd5(HashUtils.fileMd5(targetFilePath));
                    }
                    LOG.info(LogModule.UPLOAD, "Calculation file md5, srcFilePath: [%s], md5: [%s]", fileInfo.getSrcFilePath(),
                            fileInfo.getMd5());
                }

                return null;
            }

            private String compressImage() {
                LOG.info(LogModule.UPLOAD, "Start compressing image, srcFilePath: [%s], targetFilePath: [%s]",
                        fileInfo.getSrcFilePath(), fileInfo.getTargetFilePath());
                // Width and height are read from the compressed file, not the source. null is
                // returned when compression produces no file.
                File targetFile = ImageUtils.compressImage(context, new File(fileInfo.getSrcFilePath()));

                if (targetFile != null && targetFile.exists()) {
                    int[] size = ImageUtils.getImageSize(targetFile.getAbsolutePath());
                    fileInfo.setWidth(size[0]);
                    fileInfo.setHeight(size[1]);

                    return targetFile.getAbsolutePath();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // Goes on only when there is a target path, an MD5 and isUploadable is true.
                // Anything else reports failure, and the log names it a compression failure even
                // when isUploadable was the cause.
                if (!TextUtils.isEmpty(fileInfo.getTargetFilePath()) && !TextUtils.isEmpty(fileInfo.getMd5())
                        && fileInfo.isUploadable()) {
                    // 此环境下不走获取AccessToken服务，直接上传
                    if (EnvConfig.loadEnvConfig().isBeifa()) {
                        // 资源上传
                        uploadIdCardPhoto(fileInfo.getTargetFilePath());
                    } else {
                        // 请求OSS AccessToken
                        requestAccessToken(fileInfo);

                    }
                } else {
                    LOG.info(LogModule.UPLOAD, "Compress image failed, srcFilePath: [%s], targetFilePath: [%s]",
                            fileInfo.getSrcFilePath(), fileInfo.getTargetFilePath());
                    notifyUploadFailed();
                }
            }
        }.execute();
    }

    /**
     * 直接上传图片资源
     */
    private void uploadIdCardPhoto(String filePath) {
        // Posts the file as a multipart upload with field name "file" and type image/jpeg. The
        // parsed response data must hold a "data" string, which becomes the file URL.
        String wuliu_url = "/uploadIdentityCardPhoto";
        String _url = DomainManager.getApiUrl(wuliu_url);
        new HttpRequest.HttpRequestBuilder()
                .url(_url)
                .requestType(RequestType.UploadFile)
                .method(HttpMethod.HttpPost)
                .param("file", filePath)
                .file(new File(filePath))
                .fileKey("file")
                .mimeType("image/jpeg")
                .listener(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        try {
                            Log.d("上传文件", response.content + "::");
                            UploadListener listener = listenerRef.get();
                            // A parse exception, a null object or a missing data field each report
                            // failure through notifyUploadFailed.
                            JSONObject j = JSON.parseObject(response.getData());
                            if (j != null) {
                                String path = j.getString("data");
                                if (path != null) {
                                    // Results are written into currentFile and not into an object
                                    // taken from filePath.
                                    currentFile.setFileUrl(path);
                                    currentFile.setUploadType("file");
                                    listener.onComplete(true, currentFile);
                                } else {
                                    LOG.info(LogModule.UPLOAD, "Request accessToke failed, srcFilePath: [%s], targetFilePath: [%s]",
                                            currentFile.getSrcFilePath(), currentFile.getTargetFilePath());
                                    notifyUploadFailed();
                                }
                            } else {
                                LOG.info(LogModule.UPLOAD, "Request accessToke failed, srcFilePath: [%s], targetFilePath: [%s]",
                                        currentFile.getSrcFilePath(), currentFile.getTargetFilePath());
                                notifyUploadFailed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyUploadFailed();
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * 请求AccessToken
     */
    private void requestAccessToken(FileInfo fileInfo) {
        //生成AccessToken参数
        AccessTokenParameter parameter = new AccessTokenParameter();
        // A null company id is sent as an empty string at the top level. The resource entry below
        // gets the raw value, which may be null.
        if (fileInfo.getCompanyId() != null) {
            parameter.setCompanyId(fileInfo.getCompanyId());
        } else {
            parameter.setCompanyId("");
        }
        parameter.setResourcePath("app");
        parameter.setResourceType(fileInfo.getResourceType());

        AccessTokenResource resource = new AccessTokenResource();
        resource.setCompanyId(fileInfo.getCompanyId());
        resource.setBusinessType(fileInfo.getBusinessType());
        resource.setOwnerId(ownerId);
        // Needs an owner type on the FileInfo, because getValue is called on it directly.
        resource.setOwnerType(fileInfo.getOwnerType().getValue());
        resource.setFileType(FileType.IMAGE.getValue());
        resource.setFileHash(fileInfo.getMd5());
        //Oss文件名
        if (StringUtils.isNotEmpty(fileInfo.getFileSuffix())) {
            // The object name comes from the file's content: the MD5, followed by the suffix when
            // one is set. Identical files therefore get the same name.
            resource.setFileName(StringUtils.concat(fileInfo.getMd5(), fileInfo.getFileSuffix()));
        } else {
            resource.setFileName(fileInfo.getMd5());
        }

        parameter.addResource(resource);

        String jsonString = JsonUtils.toJson(parameter);

        LOG.info(LogModule.UPLOAD, "Request accessToken, parameter: [%s]", jsonString);

        // This instance is the listener, so the reply comes back through onResponse and is matched
        // there against requestCall.
        requestCall = new HttpRequest.HttpRequestBuilder()
                .url(requestTokenUrl)
                .method(HttpMethod.HttpPost)
                .listener(this)
                .async(true)
                .tag("requestAccessTokenApi")
                .body(RequestBody.create(BodyFormat.JSON, jsonString))
                .build();

        requestCall.execute();
    }

    /**
     * 上一步请求AccessToken返回之后处理
     *
     * @param response HttpResponse
     */
    private void handleAccessTokenResponse(HttpResponse response) {
        AccessTokenResponse accessTokenResponse = null;

        // Only ResultCode.Success is parsed. Any other result, or a body that cannot be parsed,
        // leaves the response null and leads to a failure report.
        if (response.resultCode == ResultCode.Success) {
            try {
                accessTokenResponse = JsonUtils.parseObject(response.content, AccessTokenResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (accessTokenResponse != null) {
            // Stored on the file so that notifyServer can read its server token later.
            currentFile.setAccessTokenResponse(accessTokenResponse);

            LOG.info(LogModule.UPLOAD, "Request accessToke success, srcFilePath: [%s], targetFilePath: [%s]",
                    currentFile.getSrcFilePath(), currentFile.getTargetFilePath());

            // The ossType in the token response chooses which uploader implementation is used.
            uploadToOss(currentFile, accessTokenResponse.getOssType());
        } else {
            LOG.info(LogModule.UPLOAD, "Request accessToke failed, srcFilePath: [%s], targetFilePath: [%s]",
                    currentFile.getSrcFilePath(), currentFile.getTargetFilePath());
            notifyUploadFailed();
        }
    }

    /**
     * 上传至Oss
     *
     * @param fileInfo FileInfo
     * @param ossType  OssType
     */
    private void uploadToOss(@NonNull FileInfo fileInfo, int ossType) {
        // Kept in a field so the uploader stays referenced while its asynchronous upload runs.
        ossUploader = OssUploaderFactory.create(ossEndpoint, ossType);
        ossUploader.upload(context, fileInfo, new UploadListener() {
            @Override
            public void onComplete(boolean isSuccess, @NonNull FileInfo fileInfo) {
                // Only a successful storage upload moves on to the notify step. A failure ends the
                // chain here.
                if (isSuccess) {
                    //通知服务器
                    notifyServer();
                } else {
                    notifyUploadFailed();
                }
            }

            // Progress updates are not forwarded to this uploader's listener.
            @Override
            public void onProgress(@NonNull FileInfo fileInfo, float progress) {
            }
        });
    }

    /**
     * 通知服务器
     */
    private void notifyServer() {
        // The body holds only the server token from the earlier token response, encoded as JSON.
        Map<String, String> params = new HashMap<>();
        params.put("serverToken", currentFile.getAccessTokenResponse().getServerToken());
        String jsonString = JsonUtils.toJson(params);

        notifyCall = new HttpRequest.HttpRequestBuilder()
                .url(notifyServerUrl)
                .method(HttpMethod.HttpPost)
                .listener(this)
                .async(true)
                .tag("notifyServerApi")
                .body(RequestBody.create(BodyFormat.JSON, jsonString))
                .build();

        notifyCall.execute();
    }

    /**
     * 处理通知服务器反馈信息
     *
     * @param request  HttpRequest
     * @param response HttpResponse
     */
    private void handleNotifyResponse(HttpRequest request, HttpResponse response) {
        // Completion is reported only while the listener is alive. Success needs
        // ResultCode.Success and a body whose success flag is true. A successful reply with no
        // success field counts as failure, because the boolean defaults to false.
        if (listenerRef != null) {
            UploadListener listener = listenerRef.get();
            if (listener != null) {
                boolean isUploadSuccess = false;
                if (response.resultCode == ResultCode.Success) {
                    UploadResponse uploadResponse = JsonUtils.parseObject(response.content, UploadResponse.class);

                    if (uploadResponse != null) {
                        isUploadSuccess = uploadResponse.getSuccess();
                    }
                }
                listener.onComplete(isUploadSuccess, currentFile);
            }
        }
    }

    @Override
    public void onStart(@NonNull HttpRequest request) {
    }

    @Override
    public boolean onModifyBody(@NonNull HttpRequest request, @NonNull Map<String, Object> modifyBody) {
        return true;
    }

    @Override
    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
        // Routes each reply by comparing it, through isSame, with the two stored calls. A reply
        // that matches neither is ignored.
        if (request.isSame(requestCall)) {
            //返回AccessToken
            handleAccessTokenResponse(response);
        } else if (request.isSame(notifyCall)) {
            //通知服务器
            handleNotifyResponse(request, response);
        }
    }

    /**
     * Shape of the notify reply body. Only its success flag is read.
     */
    private static class UploadResponse {
        private boolean success;

        public boolean getSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }
}
