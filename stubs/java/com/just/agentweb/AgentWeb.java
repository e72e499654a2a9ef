/*
 * Stand-in for the AgentWeb library (package com.just.agentweb).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A web view put into a parent view group, with a thin progress line along its top edge. Built with
 * {@code AgentWeb.with(activity).setAgentWebParent(parent, params).useDefaultIndicator()
 * .setIndicatorColor(color).setReceivedTitleCallback(callback).createAgentWeb().ready().go(url)}.
 */
public class AgentWeb {

    private final WebView mWebView;
    private final WebCreator mWebCreator;
    private final WebLifeCycle mWebLifeCycle;
    private final JsInterfaceHolder mJsInterfaceHolder;

    @SuppressLint("SetJavaScriptEnabled")
    private AgentWeb(AgentBuilder builder) {
        Activity activity = builder.mActivity;
        mWebView = new WebView(activity);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Links open inside this web view rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());

        FrameLayout frame = new FrameLayout(activity);
        frame.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        final View indicator;
        if (builder.mUseIndicator) {
            indicator = new View(activity);
            indicator.setBackgroundColor(builder.mIndicatorColor);
            indicator.setVisibility(View.GONE);
            int height = (int) (2 * activity.getResources().getDisplayMetrics().density + 0.5f);
            frame.addView(indicator, new FrameLayout.LayoutParams(0, height));
        } else {
            indicator = null;
        }
        final ChromeClientCallbackManager.ReceivedTitleCallback titleCallback = builder.mReceivedTitleCallback;
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (titleCallback != null) {
                    titleCallback.onReceivedTitle(view, title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (indicator != null) {
                    showProgress(indicator, newProgress);
                }
            }
        });
        if (builder.mParent != null) {
            builder.mParent.addView(frame, builder.mLayoutParams);
        }

        mWebCreator = new WebCreator(mWebView);
        mWebLifeCycle = new WebLifeCycle(mWebView);
        mJsInterfaceHolder = new JsInterfaceHolder(mWebView);
    }

    /** The progress line covers newProgress percent of the width and hides once the page is in. */
    private void showProgress(View indicator, int newProgress) {
        if (newProgress >= 100) {
            indicator.setVisibility(View.GONE);
            return;
        }
        ViewGroup.LayoutParams params = indicator.getLayoutParams();
        params.width = mWebView.getWidth() * newProgress / 100;
        indicator.setLayoutParams(params);
        indicator.setVisibility(View.VISIBLE);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public WebCreator getWebCreator() {
        return mWebCreator;
    }

    public WebLifeCycle getWebLifeCycle() {
        return mWebLifeCycle;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return mJsInterfaceHolder;
    }

    /** The back key goes back in the page history while there is one; true when it was used. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /** Collects the settings of an AgentWeb; each step returns the builder. */
    public static class AgentBuilder {

        private final Activity mActivity;
        private ViewGroup mParent;
        private ViewGroup.LayoutParams mLayoutParams;
        private boolean mUseIndicator;
        private int mIndicatorColor = 0xff4caf50;
        private ChromeClientCallbackManager.ReceivedTitleCallback mReceivedTitleCallback;

        AgentBuilder(Activity activity) {
            mActivity = activity;
        }

        /** The web view is added to parent with these layout params; a null parent leaves it unattached. */
        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            mParent = parent;
            mLayoutParams = layoutParams;
            return this;
        }

        public AgentBuilder useDefaultIndicator() {
            mUseIndicator = true;
            return this;
        }

        public AgentBuilder setIndicatorColor(int color) {
            mIndicatorColor = color;
            return this;
        }

        /** callback may be null: no titles are reported then. */
        public AgentBuilder setReceivedTitleCallback(ChromeClientCallbackManager.ReceivedTitleCallback callback) {
            mReceivedTitleCallback = callback;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    /** A built AgentWeb before its first page is asked for. */
    public static class PreAgentWeb {

        private final AgentWeb mAgentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            mAgentWeb = agentWeb;
        }

        public PreAgentWeb ready() {
            return this;
        }

        /** Loads url; a null or empty url loads nothing, leaving the page for the caller to fill. */
        public AgentWeb go(String url) {
            if (!TextUtils.isEmpty(url)) {
                mAgentWeb.mWebView.loadUrl(url);
            }
            return mAgentWeb;
        }
    }
}
