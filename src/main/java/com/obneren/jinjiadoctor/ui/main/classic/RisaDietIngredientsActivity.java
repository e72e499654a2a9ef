/*
 * Shows one diet item as a web page. The id from the "data" extra is sent to the dietDetail
 * service, and the raw HTML body it returns is loaded into an AgentWeb view placed in the web
 * container. initView adjusts the divider and toolbar, then calls miko, which creates mAgentWeb.
 * The pause, resume, destroy, up-button and key handlers all use that instance, so they depend on
 * miko having run first. The request runs on an IO thread, and both the page and the fallback text
 * are loaded on the main thread.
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

public class RisaDietIngredientsActivity extends BaseActivity {
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.nav_title)
    TextView mTitle;
    @Bind(R.id.web_container)
    FrameLayout mWebContainer;
    @Bind(R.id.divider)
    View mDivider;

    /**
     * Created in miko and then shared by every lifecycle, menu and key handler below; it stays
     * null until miko runs.
     */
    AgentWeb mAgentWeb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risa);
    }

    @Override
    protected void initView() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDivider.getLayoutParams();
        // Pushes the divider down by one more dp, converted to pixels, on top of the margin from
        // the layout. The cast assumes the divider's parent is a FrameLayout.
        layoutParams.topMargin += UIUtils.dp2px(this.getBaseContext(), 1.f);
        mDivider.setLayoutParams(layoutParams);

        // Needs the @Bind fields to be populated already, since mToolbar is handed to the action
        // bar here.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mToolbar.requestFocus();
        miko();
    }

    private void miko() {
        mAgentWeb = AgentWebUtils.get(this, mWebContainer, mTitle);
        // TEXT_AUTOSIZING exists only from API 19 (KitKat), so older devices fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAgentWeb.getWebCreator().get().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            mAgentWeb.getWebCreator().get().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        // Fetches on Schedulers.io and delivers on the main thread, where WebView calls must
        // happen. The transformer from getThis ties the subscription to this activity's lifecycle.
        Api.getIntance().getService()
                .dietDetail(getIntent().getStringExtra("data"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().bindToLifecycle())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            // The fixed stylesheet address serves as the base URL, so relative
                            // links and resources in the returned HTML resolve against it.
                            // responseBody.string() reads the whole body at once and can throw
                            // IOException.
                            mAgentWeb.getWebCreator().get().
                                    loadDataWithBaseURL("https://clinic.example/public/admin/classic/css/style.css",
                                            responseBody.string(), "text/html", "utf-8", null);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed body read replaces the page with the fixed fallback text
                            // and a null base URL.
                            mAgentWeb.getWebCreator().get().
                                    loadDataWithBaseURL(null, "加载失败", "text/html", "utf-8", null);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Request and stream errors arrive here instead of the success callback,
                        // and get the same fallback page.
                        throwable.printStackTrace();
                        mAgentWeb.getWebCreator().get().
                                loadDataWithBaseURL(null, "加载失败", "text/html", "utf-8", null);
                    }
                });

    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity itself.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resumed in the same order as in onPause, web view first.
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from web teardown is only logged, so super.onDestroy still runs.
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
                // Up first steps back through the web view's history; the activity finishes only
                // when there is no history left.
                if (mAgentWeb.getWebCreator().get().canGoBack()) {
                    mAgentWeb.getWebCreator().get().goBack();
                    return true;
                } else {
                    finish();
                }
                // falls through to the default handling after finish()
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb sees the key first. If it returns true, the event is consumed and the
        // activity's default handling is skipped.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
