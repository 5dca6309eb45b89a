/*
 * Base for OkHttp request bodies that stream their content, keeping the media type, the request
 * tag and the callback for a subclass to use, with a 2048-byte buffer size and a Source that
 * starts null. getFileName returns null unless overridden.
 */
package app.chat;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Source;

public abstract class StreamingRequestBody extends RequestBody {

    public StreamingRequestBody(MediaType mediaType, RequestManager.RequestTag tag, RequestManager.ResponseCallback callback) {
        this.mediaType = mediaType;
        this.tag = tag;
        this.callback = callback;
    }

    protected final MediaType mediaType;
    protected final RequestManager.RequestTag tag;
    protected final RequestManager.ResponseCallback callback;
    protected final int bufferSize = 2048;
    protected Source source;

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    public String getFileName(){
        return null;
    }

}
