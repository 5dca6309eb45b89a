package com.ellazo.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.chat.RequestManager;

/**
 * Shows a web page in the app: title V, url W, with the parameter names X and values Y appended
 * as a query.
 */
public class PortActivityWebView extends EllaZoBaseActivity {
    public static final String V = "title";
    public static final String W = "url";
    public static final String X = "names";
    public static final String Y = "values";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(V));
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(RequestManager.buildUrl(getIntent().getStringExtra(W),
                getIntent().getStringArrayExtra(X), getIntent().getStringArrayExtra(Y)));
    }
}
