/*
 * Shows an about-us page whose HTML body comes from the server, rendered in an AgentWeb view
 * placed inside web_container. initView adjusts the divider and container spacing, installs the
 * toolbar as the action bar with an up arrow, and then calls miko. miko creates the web view,
 * picks a text layout algorithm for the API level and requests the content. The pause, resume and
 * destroy callbacks forward to the web view's lifecycle, and the up arrow steps back through web
 * history before closing the screen.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.JsonObject;
import com.just.agentweb.AgentWeb;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.util.AgentWebUtils;
import com.obneren.jinjiadoctor.util.UIUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RisaAboutUsActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.nav_title)
    TextView mTitle;
    @Bind(R.id.divider)
    View mDivider;
    @Bind(R.id.web_container)
    FrameLayout mWebContainer;
    /**
     * Created in miko; onPause and onResume dereference it without a null check, so miko must have
     * run before the first resume.
     */
    AgentWeb mAgentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risa);
    }

    @Override
    protected void initView() {
        // The cast requires the divider's parent to be a FrameLayout; one extra dp is added to the
        // margin the layout already set rather than replacing it.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDivider.getLayoutParams();
        params.topMargin += UIUtils.dp2px(getBaseContext(), 1);
        mDivider.setLayoutParams(params);
        mTitle.setText("关于我们");

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar title is emptied so only mTitle's text appears in the toolbar.
        getSupportActionBar().setTitle("");

        mToolbar.requestFocus();
        // 18 dp of padding on every side insets the web view within its container.
        mWebContainer.setPadding(
                UIUtils.dp2px(getBaseContext(), 18),
                UIUtils.dp2px(getBaseContext(), 18),
                UIUtils.dp2px(getBaseContext(), 18),
                UIUtils.dp2px(getBaseContext(), 18)
        );
        miko();
    }

    private void miko() {
        mAgentWeb = AgentWebUtils.get(this, mWebContainer, null);
        // TEXT_AUTOSIZING exists only from API 19 (KITKAT), so older devices fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAgentWeb.getWebCreator().get().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            mAgentWeb.getWebCreator().get().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        Api.getIntance().getService().aboutus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().bindToLifecycle())
                .subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject responseBody) {
                        // The response's content field is loaded as an HTML string with a null
                        // base URL, so relative references inside it have no address to resolve
                        // against.
                        mAgentWeb.getWebCreator().get().loadDataWithBaseURL(
                                null,
                                responseBody.get("content").getAsString(),
                                "text/html",
                                "utf-8",
                                null);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On any error the web view shows a fixed failure message instead of
                        // staying blank.
                        throwable.printStackTrace();
                        mAgentWeb.getWebCreator().get().loadDataWithBaseURL(
                                null,
                                "加载失败",
                                "text/html",
                                "utf-8",
                                null);
                    }
                });

    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity's own pause handling and resumed before its
        // resume handling.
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
        // Wrapped so that an exception during web teardown, including one from an unset mAgentWeb,
        // is only logged and super.onDestroy still runs.
        try {
            mAgentWeb.getWebLifeCycle().onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow first walks back through web history and consumes the event,
                // returning true. Only when there is no history does it finish and fall through,
                // so the base handler's result is returned.
                if (mAgentWeb.getWebCreator().get().canGoBack()) {
                    mAgentWeb.getWebCreator().get().goBack();
                    break;
                }
                finish();
                // falls through to the default handling
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }
}
