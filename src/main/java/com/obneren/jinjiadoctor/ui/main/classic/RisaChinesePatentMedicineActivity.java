/*
 * Shows one detail entry as HTML in an AgentWeb view. initView sets up the toolbar and then calls
 * miko. miko builds the web view in mWebContainer, fetches the entry's HTML by the id in the
 * "data" extra and loads it, or loads a fallback text on failure. Lifecycle callbacks, the up
 * button and key presses are all forwarded to AgentWeb, so they depend on miko having set
 * mAgentWeb first.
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

public class RisaChinesePatentMedicineActivity extends BaseActivity {

    @Bind(R.id.nav_title)
    TextView mTitle;
    @Bind(R.id.divider)
    View mDivider;
    /**
     * Passed to AgentWebUtils as the container for the web view.
     */
    @Bind(R.id.web_container)
    FrameLayout mWebContainer;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    /**
     * Set in miko; the lifecycle and input handlers below use it, so it must exist before they
     * run.
     */
    AgentWeb mAgentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risa);
    }

    @Override
    protected void initView() {
        // The cast requires the divider to sit in a FrameLayout; 1 dp is added to its current top
        // margin, so it moves down each time initView runs.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDivider.getLayoutParams();
        params.topMargin += UIUtils.dp2px(getBaseContext(), 1);
        mDivider.setLayoutParams(params);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // An empty action bar title keeps the toolbar's own title blank, which leaves the visible
        // title text to mTitle.
        getSupportActionBar().setTitle("");
        mToolbar.requestFocus();
        miko();
    }

    private void miko() {
        mAgentWeb = AgentWebUtils.get(this, mWebContainer, mTitle);
        // TEXT_AUTOSIZING exists from API 19; older releases fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= 19) {
            mAgentWeb.getWebCreator().get().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            mAgentWeb.getWebCreator().get().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        Api.getIntance().getService()
                .chinesePatentMedicineDetail(getIntent().getStringExtra("data"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().bindToLifecycle())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            // responseBody.string() reads the whole body and may throw
                            // IOException. The fixed base URL is what relative links and
                            // stylesheets in the returned HTML resolve against.
                            mAgentWeb.getWebCreator().get()
                                    .loadDataWithBaseURL("https://cdn.example/public/admin/classic/css/style.css"
                                            , responseBody.string(), "text/html", "utf-8", null);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed read shows the fallback text with no base URL.
                            mAgentWeb.getWebCreator().get()
                                    .loadDataWithBaseURL(null, "加载失败", "text/html", "utf-8", null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        // Request or network errors show the same fallback text.
                        mAgentWeb.getWebCreator().get()
                                .loadDataWithBaseURL(null, "加载失败", "text/html", "utf-8", null);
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
        // The try keeps a failure in AgentWeb's teardown, including an unset mAgentWeb, from
        // skipping super.onDestroy.
        try {
            mAgentWeb.getWebLifeCycle().onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up first steps back through the web history; break leaves result true, so the
                // base handler is not called.
                if (mAgentWeb.getWebCreator().get().canGoBack()) {
                    mAgentWeb.getWebCreator().get().goBack();
                    break;
                }
                // Once the web history is used up, finish() closes the screen, and the base
                // class's answer becomes the return value.
                finish();
                // falls through to the default handling
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb sees each key first; when it consumes a key, the activity's own handling is
        // skipped.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
