/*
 * Streams a download to the request's file, resuming when possible. configure adds a Range header
 * asking for bytes past the existing file length. handleResponse appends to the file only when the
 * server answers 206 with range support, and otherwise overwrites it. Progress goes to the
 * request's ProgressListener, and cancellation is checked between reads.
 */
package cn.talrolor.lib.network.handler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import cn.talrolor.lib.network.R;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.base.RequestInterceptor;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestType;
import cn.talrolor.lib.network.request.model.ResultCode;
import cn.talrolor.lib.network.request.listener.ProgressListener;
import cn.talrolor.lib.util.log.LOG;

import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 请求Handler
 */
@WorkerThread
public final class FileDownloadHandler extends BaseRequestHandler {

    /**
     * 32 KiB (1024 * 32 = 32768 bytes) read per loop turn.
     */
    private static final int BUFFER_SIZE = 1024 * 32;

    public FileDownloadHandler(HttpRequest request) {
        super(request);
    }

    @WorkerThread
    @Override
    public void configure(Request.Builder builder) {
        super.configure(builder);
        addRangeHeader(builder);
    }

    @WorkerThread
    private void addRangeHeader(Request.Builder builder) {
        if (canResume()) {
            // Example: an existing 1000-byte file asks for "bytes=1000-", the rest of the
            // resource.
            builder.header("RANGE", "bytes=" + request.getFile().length() + "-");
        }
    }

    @WorkerThread
    private boolean canResume() {
        File file = request.getFile();
        // Resuming needs a resumable request of type DownloadFile and an existing, non-empty file.
        return request.isResumable() && request.getRequestType() == RequestType.DownloadFile
                && file != null && file.exists() && file.length() > 0;
    }

    @WorkerThread
    @Override
    public void handleResponse(@Nullable Response response, @NonNull HttpResponse result) {
        // no response
        if (response == null) {
            result.code = ResultCode.NoResponse;
            result.message = request.getContext().getString(R.string.lib_network_net_msg6);
            return;
        }

        // 416 means the requested range cannot be served. Here it is taken to mean the file is
        // complete, so Success is set without touching the file.
        if (response.code() == 416) {
            LOG.warning(request.getUrl(), "文件已经下载完毕，不需要再次下载，终止本次请求");
            result.code = ResultCode.Success;
            return;
        }

        // Other non-2xx responses return and leave result.code unchanged.
        if (!response.isSuccessful()) {
            return;
        }

        // 全局拦截器
        RequestInterceptor gi = request.getBuilder().getGlobalInterceptor();
        if (gi != null) {
            gi.intercept(request, result);
        }

        // 自定义拦截器
        for (RequestInterceptor it : request.getInterceptors()) {
            it.intercept(request, result);
        }

        boolean isFailed = false;
        boolean isSucceeded = false;

        // 判断是否支持断点续传
        boolean isRangeSupported = isRangeSupported(response);

        // 开启断点续传
        File targetFile = request.getFile();
        // Appends only when the response is partial content (206) with range support; otherwise
        // the existing file is overwritten from the start.
        boolean isAppend = targetFile.length() > 0 && isRangeSupported && response.code() == 206;
        LOG.debug(request.getUrl(), "文件总大小", String.valueOf(response.body().contentLength()), String.format("当前是否断点续传%s", isAppend));

        OutputStream os = null;
        try {
            // If the file cannot be opened, os stays null. The copy below then throws inside its
            // try, leaving both flags false.
            os = new FileOutputStream(targetFile, isAppend);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        InputStream is = response.body().byteStream();

        try {
            isFailed = !copyStream(response.body().contentLength(), is, os, isRangeSupported);
            // 判断是否传输结束
            isSucceeded = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 被取消
        if (isFailed) {
            result.code = ResultCode.Canceled;
        } else if (isSucceeded) {
            result.code = ResultCode.Success;
        }
    }

    @WorkerThread
    public boolean isRangeSupported(Response response) {
        // 是否支持断点续传
        boolean isResumable = (response == null || !request.isResumable()) ? false : ("bytes".equals(response.header("Accept-Ranges")) ? true : (response.header("Content-Range") == null ? false : response
                .header("Content-Range").startsWith("bytes")));
        return isResumable;
    }

    @WorkerThread
    public boolean copyStream(long totalLength, InputStream is, OutputStream os, boolean isAppend) throws IOException {
        // stream size, cannot follow disk size
        long fileLength = (totalLength > 0) ? totalLength : is.available();

        long loadedLength = 0L;

        // Example: 1000 bytes already on disk and 4000 to come; progress runs from 1000 to 5000 of
        // 5000.
        if (isAppend) {
            final File targetFile = request.getFile();

            // 断点续传
            if (targetFile != null && targetFile.exists() && targetFile.length() > 0) {
                loadedLength = targetFile.length();
                fileLength += loadedLength;
            }
        }

        byte[] buffer = new byte[BUFFER_SIZE];
        int readLength;
        while ((readLength = is.read(buffer, 0, buffer.length)) != -1) {
            // Checked after each read and before writing, so a cancel stops within one buffer and
            // returns false.
            if (request.isCancelled()) {
                return false;
            }

            os.write(buffer, 0, readLength);

            // update progress if need
            loadedLength += readLength;
            // The listener reference may be null or cleared; either case just skips the update.
            if (request.getProgressListenerRef() != null) {
                ProgressListener pl = (ProgressListener) request.getProgressListenerRef().get();
                if (pl != null) {
                    pl.onProgress(loadedLength, fileLength);
                }
            }
        }

        return true;
    }

}
