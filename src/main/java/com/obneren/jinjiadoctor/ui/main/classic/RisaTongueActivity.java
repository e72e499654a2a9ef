/*
 * Shows a server-supplied detail page inside an AgentWeb view under a toolbar. initView adjusts
 * the divider, sets up the toolbar and then calls miko. miko builds the web view, requests the
 * page for the intent's "data" extra on an IO thread and loads the returned HTML on the main
 * thread, or a fixed message if the request or read fails. The pause, resume and destroy callbacks
 * and the home and key handlers all go through mAgentWeb, so they rely on miko having run first.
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

public class RisaTongueActivity extends BaseActivity {
    /**
     * Assigned only in miko and used by every lifecycle and input handler below.
     */
    AgentWeb mAgentWeb;
    @Bind(R.id.nav_title)
    TextView mTitle;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.divider)
    View mDivider;

    @Bind(R.id.web_container)
    FrameLayout mWebContainer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Supplies the views with the ids that the @Bind fields refer to.
        setContentView(R.layout.activity_risa);

    }

    @Override
    protected void initView() {
        // The cast requires the divider's parent to be a FrameLayout. Its top margin grows by
        // whatever UIUtils.dp2px returns for 1f.
        FrameLayout.LayoutParams layoutParams= (FrameLayout.LayoutParams) mDivider.getLayoutParams();
        layoutParams.topMargin+= UIUtils.dp2px(getBaseContext(),1f);
        // Setting the params back is what makes the view lay out again with the changed margin.
        mDivider.setLayoutParams(layoutParams);

        setSupportActionBar(mToolbar);
        // The up arrow's clicks arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mToolbar.requestFocus();
        miko();
    }

    private void miko() {
        mAgentWeb = AgentWebUtils.get(this, mWebContainer, mTitle);
        // TEXT_AUTOSIZING exists only from API 19, so older devices fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= 19) {
            mAgentWeb.getWebCreator()
                    .get()
                    .getSettings()
                    .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            mAgentWeb.getWebCreator()
                    .get()
                    .getSettings()
                    .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        // The request runs on an IO thread and its result is delivered on the main thread, where
        // WebView calls must be made. The lifecycle binding stops delivery when the activity's
        // lifecycle ends the subscription.
        Api.getIntance().getService().tongueDetail(getIntent().getStringExtra("data"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<ResponseBody>bindToLifecycle())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody body) {
                        try {
                            // string() reads the whole body at once and may throw IOException, for
                            // example if the connection drops mid-read. The page is loaded with a
                            // fixed base URL, so relative references in it resolve against that
                            // address.
                            String s = body.string();
                            mAgentWeb.getWebCreator()
                                    .get()
                                    .loadDataWithBaseURL(
                                            "https://clinic.example/public/admin/classic/css/style.css",
                                            s, "text/html", "utf-8",
                                            null);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed body read shows the same fixed message as a failed request,
                            // with no base URL.
                            mAgentWeb.getWebCreator()
                                    .get()
                                    .loadDataWithBaseURL(null,
                                            "\u52a0\u8f7d\u5931\u8d25", "text/html", "utf-8",
                                            null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        // Network and HTTP errors from the request arrive here instead of in the
                        // success action.
                        mAgentWeb.getWebCreator()
                                .get()
                                .loadDataWithBaseURL(null,
                                        "\u52a0\u8f7d\u5931\u8d25", "text/html", "utf-8",
                                        null);

                    }
                });


    }

    @Override
    protected void onPause() {
        // Pauses the web view before the activity's own pause runs.
        mAgentWeb.getWebLifeCycle()
                .onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        //激活web
        mAgentWeb.getWebLifeCycle()
                .onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        try {
            // Errors while tearing down the web view are printed and swallowed, so super.onDestroy
            // still runs.
            mAgentWeb.getWebLifeCycle()
                    .onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSuccess = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up steps back through the web history while there is any. Only when there is
                // none does it finish the activity.
                if (mAgentWeb.getWebCreator()
                        .get()
                        .canGoBack()) {
                    mAgentWeb.getWebCreator()
                            .get()
                            .goBack();
                    // Breaking here skips the superclass call, so a handled back step returns the
                    // initial true.
                    break;
                }
                finish();
                // falls through to the default handling
            default:
                // isSuccess changes only here, taking the superclass result.
                isSuccess = super.onOptionsItemSelected(item);
        }
        return isSuccess;


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb sees each key first, for example back stepping through web history. Only keys
        // it reports as unhandled reach the default handling.
        return mAgentWeb.handleKeyEvent(keyCode, event) ? true : super.onKeyDown(keyCode, event);
    }
}
