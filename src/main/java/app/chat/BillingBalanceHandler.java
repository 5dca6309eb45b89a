/*
 * Fetches the balance from the billing endpoint, passing the user id as a header, and acts as its
 * own response callback. A reply's "billing" and "currency" values go into the shared static
 * fields, and the result then goes on to the listener saved by requestBalance.
 */
package app.chat;

import android.content.Context;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.HashMap;

import okhttp3.Headers;
import okhttp3.Request;

import org.json.JSONObject;

public class BillingBalanceHandler extends BalanceRequestHandler implements RequestManager.ResponseCallback{

    public final String userIdHeader = "id";
    @Override
    public void requestBalance(RequestManager.ResponseCallback listener, Context context,
                               HashMap<String, String> headers) {
        // A null map is replaced; otherwise the caller's own map gets the id entry added to it.
        if (headers == null){
            headers = new HashMap<>();
        }
        headers.put(userIdHeader, UserStore.getInstance(context).getUserId());
        String url = ApiEndpoints.buildUrl("/api/billing/show");
        if (url != null
                        ) {

            // Replies come back to this object, which passes them on to the caller's listener.
            this.listener = listener;
            RequestManager.getInstance().sendRequest(
                    new RequestManager.RequestTag(ApiEndpoints.ApiType.PBX_BALANCE),
                    url, 0, headers, null, this);

        } else {
            // With no URL nothing is sent; the failure goes straight to the given listener with a
            // null request.
            listener.onFailure(new RequestManager.RequestTag(ApiEndpoints.ApiType.PBX_BALANCE), null, "error url");
        }
    }

    @Override
    public void onResponse(RequestManager.RequestTag tag, Request request, int code, Headers headers, String response) {
        switch (tag.getType()) {
            case PBX_BALANCE:
                // An empty or null reply reports nothing to the listener and leaves balance and
                // currency as they were.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        Float f = Float.parseFloat(obj.getString("billing"));
                        // Rounds to two decimals, e.g. "12.5" becomes "12.50".
                        balance = new DecimalFormat("0.00").format(f);
                        currency = obj.getString("currency");
                        if (this.listener != null) {
                            this.listener.onResponse(tag, request, code, headers, response);
                        }
                    } catch (Exception e) {
                        // On a parse failure the balance becomes "*" and the currency empty before
                        // the failure is reported.
                        balance = "*";
                        currency = "";

                        if (this.listener != null) {
                            this.listener.onFailure(tag, request, "fail parse");
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(RequestManager.RequestTag tag, Request request, String error) {
        if (this.listener != null) {
            this.listener.onFailure(tag, request, error);
        }
    }

    @Override
    public void onProgress(RequestManager.RequestTag tag, String fileName, long written, long total) {

    }
}
