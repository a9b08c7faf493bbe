/*
 * Wraps another RequestBody to report upload progress in whole percent. Length and type come from
 * the wrapped body, while writeTo sends its bytes through a counting ForwardingSink built by sink,
 * which calls the listener each time the percent rises.
 */
package app.download;

import android.util.Log;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import logging.Logger;

public class ProgressRequestBody extends RequestBody{
    //包装完成的BufferedSink
    public BufferedSink bufferedSink;
    public int lastProgress = 0;
    //实际的待包装请求体
    public final RequestBody delegate;
    //进度回调接口
    public final ProgressListener listener;

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override public MediaType contentType() {
        return delegate.contentType();
    }

    public final Sink sink(Sink sink) {
        return new ForwardingSink(sink) {
            long bytesWritten = 0L;
            long totalBytes = 0L;

            @Override public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The total is read on the first write; a length of -1 makes every percent
                // negative, so nothing is reported. With 1000 bytes, a write bringing the count to
                // 250 reports 25.
                if (totalBytes == 0) {
                    totalBytes = contentLength();
                }
                int progress = (int)((bytesWritten += byteCount) * 1.0 / totalBytes * 100);
                // Only strictly rising values are reported. lastProgress lives on the outer
                // object and is reset at the start of each writeTo call.
                if(progress>lastProgress){
                    lastProgress = progress;
                    listener.onProgress(lastProgress);
                }
            }
        };
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        lastProgress = 0;
        // Each call builds a new forwarding sink, so the byte count starts again from zero.
        bufferedSink = Okio.buffer(sink(sink));

        delegate.writeTo(bufferedSink);
        Logger.log(Log.DEBUG,"zkt---write to");
        // Pushes bytes still held in the buffer through the counting sink, so the final percent is
        // reported.
        bufferedSink.flush();
    }


    public interface ProgressListener {
        void onProgress(int progress);
    }
}
