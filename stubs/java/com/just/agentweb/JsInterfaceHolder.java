/*
 * Stand-in for the AgentWeb library (package com.just.agentweb).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.webkit.WebView;

/** Registers Java objects that pages can call from JavaScript. */
public class JsInterfaceHolder {

    private final WebView mWebView;

    JsInterfaceHolder(WebView webView) {
        mWebView = webView;
    }

    /** Makes the @JavascriptInterface methods of object callable from pages as window.name. */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public JsInterfaceHolder addJavaObject(String name, Object object) {
        mWebView.addJavascriptInterface(object, name);
        return this;
    }
}
