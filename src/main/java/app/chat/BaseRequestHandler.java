/*
 * Adapts RequestManager.ResponseCallback so subclasses only write handleResponse and
 * handleFailure, which get the tag, request, code, headers and text exactly as received.
 * onProgress is not implemented here, so each concrete subclass must still provide it.
 */
package app.chat;

import okhttp3.Headers;
import okhttp3.Request;

/**
 * Hands replies and failures to handleResponse and handleFailure.
 */
public abstract class BaseRequestHandler implements RequestManager.ResponseCallback {
    @Override
    public void onResponse(RequestManager.RequestTag tag, Request request, int code, Headers headers, String response) {
        handleResponse(tag, request, code, headers, response);
    }

    @Override
    public void onFailure(RequestManager.RequestTag tag, Request request, String error) {
        handleFailure(tag, request, error);
    }

    public abstract void handleResponse(RequestManager.RequestTag tag, Request request, int code, Headers headers, String response);

    public abstract void handleFailure(RequestManager.RequestTag tag, Request request, String error);
}
