/*
 * Builds an AgentWeb view that fills the given parent, with the default progress indicator in the
 * primary color, loads the url and returns it. When a TextView is passed, each received page title
 * is written into it.
 */
package com.obneren.jinjiadoctor.util;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.ChromeClientCallbackManager;
import com.obneren.jinjiadoctor.R;

public class AgentWebUtils {

    public static AgentWeb get(Activity activity, @Nullable ViewGroup viewGroup, TextView textView) {
        // Same setup, with no url passed to go.
        return get(activity, viewGroup, null, textView);
    }

    public static AgentWeb get(Activity activity, @Nullable ViewGroup viewGroup, String url, TextView textView) {
        AgentWeb agentWeb = AgentWeb.with(activity)
                .setAgentWebParent(viewGroup, new FrameLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setIndicatorColor(activity.getResources().getColor(R.color.colorPrimary))
                .setReceivedTitleCallback(textView == null ? null : new ChromeClientCallbackManager.ReceivedTitleCallback() {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        // A title of about:blank is replaced by a fixed placeholder text.
                        if (TextUtils.equals(title, "about:blank")) {
                            textView.setText("加载中...");
                        } else {
                            textView.setText(title);
                        }
                    }
                })
                .createAgentWeb()
                .ready()
                .go(url);
        // Returning true consumes long presses on the underlying WebView, so its own long-press
        // handling does not run.
        agentWeb.getWebCreator().get().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        return agentWeb;
    }

}
