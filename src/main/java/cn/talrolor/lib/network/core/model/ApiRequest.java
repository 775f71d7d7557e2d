/*
 * Wraps an OkHttp RequestBody to report upload progress. Content type and length come from the
 * wrapped body, and writeTo routes its bytes through a counting sink that calls the listener after
 * each write.
 */
package cn.talrolor.lib.network.core.model;

import android.support.annotation.Nullable;

import cn.talrolor.lib.network.request.listener.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 上传请求体: 包装原始body, 写出时回调上传进度
 */
public class ApiRequest extends RequestBody {

    private final RequestBody delegate;

    @Nullable
    private final ProgressListener listener;

    public ApiRequest(RequestBody delegate, @Nullable ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // total is the wrapped body's length, which OkHttp gives as -1 when unknown; the listener
        // then gets -1 as total.
        final long total = contentLength();
        BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
            // The count lives in a new sink per writeTo call, so a repeated write starts again
            // from 0.
            private long written = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Bytes are forwarded before counting, so reports reflect bytes already passed on.
                // For example, writes of 8192, 8192 and 3616 bytes report 8192, 16384 and 20000 of
                // 20000.
                super.write(source, byteCount);
                written += byteCount;
                if (listener != null) {
                    listener.onProgress(written, total);
                }
            }
        });
        delegate.writeTo(progressSink);
        // Okio.buffer holds bytes until flushed; without this flush the tail would never reach
        // sink or the listener.
        progressSink.flush();
    }
}
