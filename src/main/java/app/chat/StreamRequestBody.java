/*
 * A StreamingRequestBody that reads its bytes from an InputStream. source, bufferSize, tag,
 * callback and getFileName come from the superclass. writeTo copies the stream to the sink in
 * chunks of up to bufferSize bytes, reporting the running byte count after each chunk. It closes
 * the source whether it finishes or fails.
 */
package app.chat;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okio.BufferedSink;
import okio.Okio;

/**
 * A request body that streams an InputStream in bufferSize chunks and reports each chunk's progress.
 */
public class StreamRequestBody extends StreamingRequestBody {
    private final InputStream inputStream;

    public StreamRequestBody(MediaType mediaType, InputStream inputStream, RequestManager.RequestTag tag,
                             RequestManager.ResponseCallback callback) {
        super(mediaType, tag, callback);
        this.inputStream = inputStream;
        this.source = Okio.source(inputStream);
    }

    /** The bytes the stream has left; -1 when it cannot tell. */
    @Override
    public long contentLength() {
        try {
            // available() counts the bytes readable without blocking, so this can be less than the
            // full stream.
            return inputStream.available();
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        long written = 0;
        long read;
        try {
            // read returns -1 at the end of the stream. emitCompleteSegments pushes full segments
            // onward so buffered data stays bounded.
            while ((read = source.read(sink.getBuffer(), bufferSize)) != -1) {
                sink.emitCompleteSegments();
                written += read;
                if (callback != null) {
                    callback.onProgress(tag, getFileName(), written, total);
                }
            }
            sink.flush();
        } finally {
            // Closing the source here means the body can be written only once.
            source.close();
        }
    }
}
