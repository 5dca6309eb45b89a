/*
 * Builds an upload body from a Uri by opening its stream through a ContentResolver and passing the
 * stream, media type, tag and callback to StreamRequestBody. If the content cannot be opened, the
 * constructor throws FileNotFoundException.
 */
package app.chat;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.FileNotFoundException;

import okhttp3.MediaType;

/**
 * URI 流式请求体。
 * 作用：从 {@link ContentResolver} 打开输入流并上传。
 */
public class UriRequestBody extends StreamRequestBody  {
    public UriRequestBody(MediaType type, ContentResolver contentResolver, Uri uri, RequestManager.RequestTag tag, RequestManager.ResponseCallback callback) throws FileNotFoundException {
        super(type, contentResolver.openInputStream(uri), tag, callback);
        if(uri == null) {
            throw new NullPointerException("uri == null");
        }
    }
}
