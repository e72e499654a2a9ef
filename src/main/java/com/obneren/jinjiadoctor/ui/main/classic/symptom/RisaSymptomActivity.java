/*
 * Shows one symptom's detail page as HTML in an AgentWeb view. initView adjusts the divider and
 * the toolbar, then miko creates the web view, requests the detail for the id passed in the intent
 * extra "data", and loads either the returned body or a failure message. The lifecycle overrides,
 * the Up button and key handling all forward to the same mAgentWeb, so they expect miko to have
 * created it.
 */
package com.obneren.jinjiadoctor.ui.main.classic.symptom;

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

public class RisaSymptomActivity extends BaseActivity {


    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.nav_title)
    TextView mTitle;
    @Bind(R.id.divider)
    View mDivider;
    @Bind(R.id.web_container)
    FrameLayout mWebContainer;
    AgentWeb mAgentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risa);

    }

    @Override
    protected void initView() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDivider.getLayoutParams();
        // Pushes the divider 1 dp further down than its layout margin. The cast means the
        // divider's layout params must be FrameLayout params.
        layoutParams.topMargin += UIUtils.dp2px(getBaseContext(), 1.0F);
        mDivider.setLayoutParams(layoutParams);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar title is left empty; mTitle is handed to AgentWebUtils.get instead.
        getSupportActionBar().setTitle("");
        mToolbar.requestFocus();
        miko();
    }

    private void miko() {
        mAgentWeb = AgentWebUtils.get(this, mWebContainer, mTitle);
        // TEXT_AUTOSIZING is available only from API 19 (KitKat); older devices fall back to
        // NORMAL.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            mAgentWeb.getWebCreator().get().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            mAgentWeb.getWebCreator().get().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        Api.getIntance().getService().symptomDetail(getIntent().getStringExtra("data"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResponseBody>getThis()
                        .<ResponseBody>bindToLifecycle())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            // The response body is read as a string here on the main thread; if
                            // reading fails, a short failure text is shown instead.
                            mAgentWeb.getWebCreator().get().loadDataWithBaseURL("https://clinic.example/public/admin/classic/css/style.css",
                                    responseBody.string(), "text/html", "utf-8", null);
                        } catch (IOException e) {
                            e.printStackTrace();
                            mAgentWeb.getWebCreator().get().loadDataWithBaseURL(null,
                                    "加载失败", "text/html", "utf-8", null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network or request errors show the same failure text in the web view.
                        throwable.printStackTrace();

                        mAgentWeb.getWebCreator().get().loadDataWithBaseURL(null,
                                "加载失败", "text/html", "utf-8", null);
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
        // Errors from destroying the web view are caught and printed, so super.onDestroy still
        // runs.
        try {
            mAgentWeb.getWebLifeCycle().onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean back = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's Up arrow walks back through the web history first and finishes the
                // activity only when there is no history left.
                if (mAgentWeb.getWebCreator().get().canGoBack()) {
                    mAgentWeb.getWebCreator().get().goBack();
                    back = true;
                } else {
                    finish();
                }
                break;
        }
        // When the web view went back, the item counts as handled and the base class is not asked.
        back = back || super.onOptionsItemSelected(item);
        return back;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb sees each key first, for example Back for web history; only keys it does not
        // handle go to the activity.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
