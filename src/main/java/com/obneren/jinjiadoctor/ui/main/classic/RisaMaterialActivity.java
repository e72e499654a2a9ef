/*
 * Shows one material entry as HTML in a web view. initView adjusts the divider, sets up the
 * toolbar and calls loadContent. loadContent builds the AgentWeb inside mWebContainer and fetches
 * the entry whose id comes from the intent extra "data". The response body is loaded as an HTML
 * string, and a read or request error shows fixed failure text instead. The lifecycle, menu and
 * key handlers all share mAgentWeb and forward pause, resume, destroy and back navigation to it.
 */
package com.obneren.jinjiadoctor.ui.main.classic;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.just.agentweb.AgentWeb;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.util.AgentWebUtils;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RisaMaterialActivity extends BaseActivity {

    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.nav_title) TextView mTitle;
    @Bind(R.id.divider) View mDivider;
    @Bind(R.id.web_container) FrameLayout mWebContainer;

    /**
     * Set only in loadContent, and every later handler here reads it.
     */
    AgentWeb mAgentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risa);
    }

    @Override
    protected void initView() {
        // The cast requires the divider's parent to use FrameLayout params; one dp, converted to
        // pixels, is added on top of the margin the layout already set.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDivider.getLayoutParams();
        layoutParams.topMargin += UIUtils.dp2px(getBaseContext(), 1);
        mDivider.setLayoutParams(layoutParams);

        setSupportActionBar(mToolbar);
        // Must follow setSupportActionBar so the toolbar is the action bar being configured; the
        // built-in title is then blanked.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mToolbar.requestFocus();

        loadContent();
    }

    private void loadContent() {
        mAgentWeb = AgentWebUtils.get(this, mWebContainer, mTitle);
        // TEXT_AUTOSIZING exists from API 19, so older devices get NORMAL instead.
        if (Build.VERSION.SDK_INT >= 19) {
            mAgentWeb.getWebCreator().get().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            mAgentWeb.getWebCreator().get().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        // The request runs on the io scheduler and delivers on the main thread, where the web view
        // may be touched; bindToLifecycle ends the subscription with the activity.
        Api.getIntance().getService().materialDetail(getIntent().getStringExtra("data"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<ResponseBody>bindToLifecycle())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            // string() reads the whole body and can throw IOException; relative
                            // links in the HTML resolve against the fixed stylesheet URL given as
                            // base.
                            mAgentWeb.getWebCreator().get().loadDataWithBaseURL("https://clinic.example/public/admin/classic/css/style.css", responseBody.string(), "text/html", "utf-8", null);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Read failures here and request failures below both show the same
                            // fixed text with no base URL.
                            mAgentWeb.getWebCreator().get().loadDataWithBaseURL(null, "加载失败", "text/html", "utf-8", null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        mAgentWeb.getWebCreator().get().loadDataWithBaseURL(null, "加载失败", "text/html", "utf-8", null);
                    }
                });
    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity, and onResume likewise resumes it before the
        // activity.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        try {
            // Errors during web teardown are logged and swallowed so super.onDestroy still runs.
            mAgentWeb.getWebLifeCycle().onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation first steps back through web history; only when none is left does
                // it finish, then it still passes the item on to super.
                if (mAgentWeb.getWebCreator().get().canGoBack()) {
                    mAgentWeb.getWebCreator().get().goBack();
                    return true;
                }
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb sees the key first, such as back with web history to go through; keys it does
        // not consume go to the activity.
        if (mAgentWeb.handleKeyEvent(keyCode,event)) return true;
        return super.onKeyDown(keyCode, event);
    }

}
