package com.ellazo.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.chat.RequestManager;

/**
 * Shows a web page in the app: its title and url, with the parameter names and values appended
 * as a query.
 */
public class PortActivityWebView extends EllaZoBaseActivity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_NAMES = "names";
    public static final String EXTRA_VALUES = "values";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(RequestManager.buildUrl(getIntent().getStringExtra(EXTRA_URL),
                getIntent().getStringArrayExtra(EXTRA_NAMES), getIntent().getStringArrayExtra(EXTRA_VALUES)));
    }
}
