/*
 * Shows one HTML detail page in an AgentWeb view under a toolbar. initView looks up the views,
 * moves the divider down, sets the toolbar as the action bar with an empty title, and calls
 * loadContent. loadContent creates the AgentWeb and loads the HTML that detail returns for the id
 * in the "data" extra. Subclasses override only detail to point the same screen at another
 * endpoint. The lifecycle callbacks and back handling all forward to mAgentWeb, which loadContent
 * must have created first.
 */
package com.obneren.jinjiadoctor.ui.main.classic;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.just.agentweb.AgentWeb;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.util.AgentWebUtils;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import rx.Observable;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 脉象详情：按 "data" 中的 pulse_id 取 pulseDetail 的 HTML，显示在 AgentWeb 中
 */
public class RisaPulseActivity extends BaseActivity {

    Toolbar mToolbar;
    TextView mTitle;
    View mDivider;
    FrameLayout mWebContainer;

    /**
     * Created in loadContent. onPause, onResume, onDestroy, onOptionsItemSelected and onKeyDown
     * all dereference it.
     */
    AgentWeb mAgentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risa);
    }

    @Override
    protected void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.nav_title);
        mDivider = findViewById(R.id.divider);
        mWebContainer = (FrameLayout) findViewById(R.id.web_container);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDivider.getLayoutParams();
        // Adds one dp, converted to pixels, to whatever top margin the layout gave the divider.
        // Each run of this code adds another dp.
        layoutParams.topMargin += UIUtils.dp2px(getBaseContext(), 1);
        mDivider.setLayoutParams(layoutParams);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar's own title is blanked; mTitle is passed to AgentWebUtils.get in
        // loadContent instead.
        getSupportActionBar().setTitle("");
        mToolbar.requestFocus();

        loadContent();
    }

    /**
     * 取详情页HTML的接口；其他详情页继承本页，只换接口
     */
    protected Observable<ResponseBody> detail(String id) {
        return Api.getIntance().getService().pulseDetail(id);
    }

    private void loadContent() {
        mAgentWeb = AgentWebUtils.get(this, mWebContainer, mTitle);
        // TEXT_AUTOSIZING lets the WebView resize text blocks so they read well at the screen's
        // width.
        mAgentWeb.getWebCreator().get().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        // observeOn comes before compose, so both callbacks run on the main thread, where they
        // touch the WebView.
        detail(getIntent().getStringExtra("data"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<ResponseBody>bindToLifecycle())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            // The body is read with string() and loaded with a base URL, so
                            // relative references inside the HTML resolve against that address.
                            mAgentWeb.getWebCreator().get().loadDataWithBaseURL("https://clinic.example/public/admin/classic/css/style.css", responseBody.string(), "text/html", "utf-8", null);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If reading the body fails, a short failure text replaces the page so
                            // the view is not left blank. The network error callback below does
                            // the same.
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
            // Destroying the web view is wrapped in try/catch so an exception there cannot skip
            // super.onDestroy().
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
                // The Up arrow steps back through web history first and finishes the activity only
                // when there is no history. After finish(), control leaves the switch and super's
                // result is returned.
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
        // Keys that AgentWeb consumes stop here; all other keys reach the normal activity
        // handling.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }
}
