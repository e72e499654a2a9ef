/*
 * Stand-in for the AgentWeb library (package com.just.agentweb).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

/** Passes the screen's lifecycle on to the web view. */
public class WebLifeCycle {

    private final WebView mWebView;

    WebLifeCycle(WebView webView) {
        mWebView = webView;
    }

    public void onResume() {
        mWebView.onResume();
    }

    public void onPause() {
        mWebView.onPause();
    }

    /** Takes the web view (and its frame) off the screen and releases it. */
    public void onDestroy() {
        mWebView.stopLoading();
        if (mWebView.getParent() instanceof ViewGroup) {
            ViewGroup frame = (ViewGroup) mWebView.getParent();
            frame.removeView(mWebView);
            if (frame.getParent() instanceof ViewGroup) {
                ((ViewGroup) frame.getParent()).removeView(frame);
            }
        }
        mWebView.destroy();
    }
}
