/*
 * Requests the balance from the user endpoint and acts as its own response callback, storing the
 * "balance" value in the shared static field before passing the reply to the listener saved by
 * requestBalance. The currency is not touched.
 */
package app.chat;

import android.content.Context;

import java.text.DecimalFormat;
import java.util.HashMap;

import okhttp3.Headers;
import okhttp3.Request;

import org.json.JSONObject;

public class UserBalanceHandler extends BalanceRequestHandler implements RequestManager.ResponseCallback{

    final String balanceKey = "balance";
    @Override
    public void requestBalance(RequestManager.ResponseCallback listener, Context context,
                               HashMap<String, String> headers) {
        this.listener = listener;

        String url = ApiEndpoints.buildUrl("/api/user/balance");

        // The headers and context passed in are not used; empty maps go with the request.
        RequestManager.getInstance().sendRequest(
                            new RequestManager.RequestTag(ApiEndpoints.ApiType.PBX_BALANCE),
                            url, 0, new HashMap<>(), new HashMap<>(), this);

    }

    @Override
    public void onResponse(RequestManager.RequestTag tag, Request request, int code, Headers headers, String response) {
        switch (tag.getType()) {
            // A user lookup reply is followed by a balance request. A parse error is reported as a
            // failure.
            case PBX_USER_GET:
                try {
                    JSONObject obj = new JSONObject(response);
                    String id = obj.getString("id");
                    String url = ApiEndpoints.buildUrl(String.format("/api/user/balance", id));

                    RequestManager.getInstance().sendRequest(
                            new RequestManager.RequestTag(ApiEndpoints.ApiType.PBX_BALANCE),
                            url, 0, new HashMap<>(), new HashMap<>(), this);

                } catch (Exception e) {
                    onFailure(tag, request, e.getMessage());
                }
                break;
            case PBX_BALANCE:
                try {
                    JSONObject obj = new JSONObject(response);
                    // The assignment stores the raw string first, so if it is not a number balance
                    // keeps that text; e.g. "7" ends up as "7.00".
                    Float f = Float.parseFloat(balance = obj.getString(balanceKey));
                    balance = new DecimalFormat("0.00").format(f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after a parse error too, so the listener sees a response either way.
                if (listener != null) {
                    listener.onResponse(tag, request, code, headers, response);
                }
                break;
        }
    }

        @Override
        public void onFailure(RequestManager.RequestTag tag, Request request, String error) {
            // Every failure reaches the listener with a fresh balance tag, a null request and the
            // fixed text "error url", dropping the incoming error.
            if (listener != null) {
                listener.onFailure(new RequestManager.RequestTag(ApiEndpoints.ApiType.PBX_BALANCE), null, "error url");
            }
        }

        @Override
        public void onProgress(RequestManager.RequestTag tag, String fileName, long written, long total) {

        }
    }
