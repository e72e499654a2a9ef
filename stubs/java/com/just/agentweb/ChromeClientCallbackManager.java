/*
 * Stand-in for the AgentWeb library (package com.just.agentweb).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.just.agentweb;

import android.webkit.WebView;

/** Holds the callback types an AgentWeb reports page events through. */
public class ChromeClientCallbackManager {

    /** Told the title of every page the web view loads. */
    public interface ReceivedTitleCallback {
        void onReceivedTitle(WebView view, String title);
    }
}
