/*
 * Base for balance fetchers: a subclass sends the request and writes the result into the static
 * balance and currency, which every instance shares and getBalance reads.
 */
package app.chat;

import android.content.Context;

import java.util.HashMap;

public abstract class BalanceRequestHandler {

    public  static String currency = "";
    public  static String balance = "";

    RequestManager.ResponseCallback listener;

    public String getBalance(){
        return balance;
    }


    public abstract void requestBalance(RequestManager.ResponseCallback listener,
                                        Context context,
                                        HashMap<String, String> headers);

}
