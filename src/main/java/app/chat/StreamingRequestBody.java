package app.chat;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Source;

public abstract class StreamingRequestBody extends RequestBody {

    /**
     * The request argument is stored in the field named listener, and the listener argument in
     * progressListener.
     */
    public StreamingRequestBody(MediaType mediaType, RequestManager.RequestTag request, RequestManager.ResponseCallback listener) {
        this.mediaType = mediaType;
        this.listener = request;
        this.progressListener = listener;
    }

    protected final MediaType mediaType;
    protected final RequestManager.RequestTag listener;
    protected final RequestManager.ResponseCallback progressListener;
    protected final int bufferSize = 2048;
    protected Source source;

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    /**
     * Returns null by default; subclasses can override it to report a name.
     */
    public String getFileName(){
        return null;
    }

}
