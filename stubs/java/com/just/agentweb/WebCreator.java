/*
 * Stand-in for the AgentWeb library (package com.just.agentweb).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.just.agentweb;

import android.webkit.WebView;

/** Gives access to the web view an AgentWeb made. */
public class WebCreator {

    private final WebView mWebView;

    WebCreator(WebView webView) {
        mWebView = webView;
    }

    public WebView get() {
        return mWebView;
    }
}
