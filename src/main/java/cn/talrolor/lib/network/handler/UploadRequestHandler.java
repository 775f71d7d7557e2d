/*
 * Builds the body of an upload request and turns the raw OkHttp response into an HttpResponse.
 * configure lets the base handler prepare the builder, then appendBody posts one of two bodies,
 * each wrapped in an ApiRequest with the request's upload listener. One is a multipart form with
 * the params plus one or more files under the file key. The other is the single file as the raw
 * body. validateResponse marks non-successful responses as NoResponse and reads the body as a
 * string on success. It then runs the app-wide validator and the request's own validators in
 * order, stopping at the first that leaves a non-Success code.
 */
package cn.talrolor.lib.network.handler;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import cn.talrolor.lib.network.R;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.base.RequestInterceptor;
import cn.talrolor.lib.network.core.model.ApiRequest;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.ResultCode;
import cn.talrolor.lib.util.log.LOG;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.util.Map;

/**
 * @Description:  上传请求处理
 */
@WorkerThread
public class UploadRequestHandler extends BaseRequestHandler {


    public UploadRequestHandler(@NonNull HttpRequest request) {
        super(request);
    }

    @Override
    public void configure(Request.Builder builder) {
        super.configure(builder);
        appendBody(builder);
    }

    private void appendBody(Request.Builder builder) {
        //如果是多文件上传
        if(request.getFiles() != null){
            // A file list requires a file type, which is passed through MediaType.parse for every
            // file part.
            if (request.getFileType() == null) {
                throw new NullPointerException("上传文件类型不能为空");
            }
            //未设置key时不进行多文件上传，也不抛异常
            if(request.getFileKey() != null){
                // Every param value becomes a text part via String.valueOf, so a null value is
                // sent as the text "null". The params map itself must not be null, since entrySet
                // is called on it.
                Map<String,Object> params = request.getParams();

                MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
                multiBuilder.setType(MultipartBody.FORM);
                for (Map.Entry<String, Object> stringObjectEntry : params.entrySet()) {
                    multiBuilder.addFormDataPart(stringObjectEntry.getKey(), String.valueOf(stringObjectEntry.getValue()));
                }

                if(request.getFiles() != null && request.getFiles().size() > 0){
                    // Every file is added under the same form key with its own file name. For
                    // example, a.jpg and b.jpg give two parts that share the name returned by
                    // getFileKey.
                    for (int i = 0; i < request.getFiles().size(); i++) {
                        RequestBody fileBody = RequestBody.create(MediaType.parse(String.valueOf(request.getFileType())), (File) request.getFiles().get(i));
                        multiBuilder.addFormDataPart(request.getFileKey(), ((File) request.getFiles().get(i)).getName(), fileBody);
                    }
                }


                // The multipart body is posted inside an ApiRequest that also carries the
                // request's upload listener.
                ApiRequest apiRequest = new ApiRequest(multiBuilder.build(), request.getUploadListener());
                builder.post(apiRequest);
            }
        }

        //配置body
        if(request.getFile() != null && request.getFile().exists()){
            // The single-file path is taken only when the file exists on disk, and it too requires
            // a file type.
            if (request.getFileType() == null) {
                throw new NullPointerException("上传文件类型不能为空");
            }
            RequestBody fileBody = RequestBody.create(MediaType.parse(String.valueOf(request.getFileType())), request.getFile());

            //设置了文件key时使用multiPart，并附带参数
            if(request.getFileKey() != null){
                // With a file key, the file is sent as one form part next to the params as text
                // parts, the same layout as the multi-file case.
                Map<String,Object> params = request.getParams();

                MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
                multiBuilder.setType(MultipartBody.FORM);

                for (Map.Entry<String, Object> stringObjectEntry : params.entrySet()) {
                    multiBuilder.addFormDataPart(stringObjectEntry.getKey(), String.valueOf(stringObjectEntry.getValue()));
                }
                multiBuilder.addFormDataPart(request.getFileKey(), request.getFile().getName(),fileBody);
                ApiRequest apiRequest = new ApiRequest(multiBuilder.build(), request.getUploadListener());
                builder.post(apiRequest);
            }else{
                // Without a file key, the file's bytes form the whole request body, typed by the
                // file type, and the params are not sent.
                ApiRequest apiRequest = new ApiRequest(fileBody, request.getUploadListener());
                builder.post(apiRequest);
            }

        }
    }

    /**
     * 校验响应结果，将结果包装成{@link HttpResponse}
     *
     * @param response 服务端返回的原始响应结果
     */
    @Override
    @WorkerThread
    public void validateResponse(@NonNull Response response, @NonNull HttpResponse httpResponse) {
        // A missing response gets NoResponse and a localized message taken from the request's
        // context.
        if(response == null){
            httpResponse.code = ResultCode.NoResponse;
            httpResponse.message = request.getContext().getString(R.string.lib_network_net_msg6);
            return;
        }

        // Any HTTP status outside 200–299 is also reported as NoResponse, carrying the response's
        // status message.
        if(!response.isSuccessful()){
            httpResponse.code = ResultCode.NoResponse;
            httpResponse.message = response.message()+"";
            return;
        }

        try {
            // string() reads and consumes the entire body stream, so the body can only be read
            // this one time.
            httpResponse.body =  response.body().string();
            httpResponse.code = ResultCode.Success;
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The app-wide validator from the request config runs before the per-request validators.
        // Any of them can change the code to reject the response, and the first rejection ends
        // validation, so the remaining validators are skipped.
        final RequestInterceptor appValidator = request.getConfig().getValidator();
        if (appValidator != null) {
            appValidator.validate(request, httpResponse);
            if (httpResponse.code != ResultCode.Success) {
                LOG.debug(String.valueOf(request.getTag()), "appValidator校验响应不通过，终止");
                return;
            }
        }

        for (RequestInterceptor apiValidator : request.getValidators()) {
            apiValidator.validate(request, httpResponse);
            if (httpResponse.code != ResultCode.Success) {
                LOG.debug(String.valueOf(request.getTag()), "apiValidator校验响应不通过，终止");
                return;
            }
        }
    }
}
