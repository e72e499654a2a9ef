/*
 * Shows one encyclopedia entry. The title comes from the "title" extra, and the id from the "data"
 * extra is sent to the encyclopediaDetail service. Its JSON result passes through BaseResult. The
 * "content" string is then wrapped by getHtmlData into a full HTML page and loaded into an
 * AgentWeb view in the web container. initView prepares the divider and toolbar and then calls
 * miko, which creates mAgentWeb. The lifecycle, up-button and key handlers all depend on that
 * instance existing.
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

import com.google.gson.JsonObject;
import com.just.agentweb.AgentWeb;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.util.AgentWebUtils;
import com.obneren.jinjiadoctor.util.UIUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RisaEncyclopediaActivity extends BaseActivity {
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.nav_title)
    TextView mTitle;
    @Bind(R.id.web_container)
    FrameLayout mWebContainer;
    @Bind(R.id.divider)
    View mDivider;

    /**
     * Created in miko and used by every later handler; null until miko runs.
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
        // Adds one dp, converted to pixels, to the divider's top margin. The cast assumes a
        // FrameLayout parent.
        layoutParams.topMargin += UIUtils.dp2px(this.getBaseContext(), 1.f);
        mDivider.setLayoutParams(layoutParams);

        // Requires the @Bind fields to be populated beforehand, since mToolbar becomes the action
        // bar.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mToolbar.requestFocus();
        miko();
    }

    private void miko() {
        // Here the title comes from the "title" extra, and null is passed to AgentWebUtils in
        // place of mTitle.
        mTitle.setText(getIntent().getStringExtra("title"));
        mAgentWeb = AgentWebUtils.get(this, mWebContainer, null);
        // TEXT_AUTOSIZING needs API 19 (KitKat) or later; older devices use NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAgentWeb.getWebCreator().get().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            mAgentWeb.getWebCreator().get().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        // The request runs on Schedulers.io and results come back on the main thread, where both
        // the WebView and getHtmlData's padding change must run. The transformer from getThis ties
        // the subscription to the activity lifecycle.
        Api.getIntance().getService()
                .encyclopediaDetail(getIntent().getStringExtra("data"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        // The base error handling runs first, then the fixed fallback text is
                        // loaded with a null base URL.
                        super.onError(e);
                        mAgentWeb.getWebCreator().get().
                                loadDataWithBaseURL(null, "加载失败", "text/html", "utf-8", null);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        // Expects "content" to be a JSON string holding body HTML. It is wrapped
                        // into a full page, with the stylesheet address as the base URL for
                        // relative references.
                        mAgentWeb.getWebCreator().get().
                                loadDataWithBaseURL("https://clinic.example/public/admin/classic/css/style.css",
                                        getHtmlData(o.get("content").getAsString()), "text/html", "utf-8", null);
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
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Wraps the body in a page with viewport and styling; content not starting with a paragraph gets container padding
    private String getHtmlData(String bodyHTML) {
        // The prefix test is exact and case-sensitive. Content beginning with "<P>" or " <p>"
        // (leading space) still gets the container padding, and only content starting with exactly
        // "<p>" skips it.
        if (!bodyHTML.startsWith("<p>")) {
            int padding = UIUtils.dp2px(this.getBaseContext(), 20.f);
            // Left, right and bottom get the full padding and the top gets half. If dp2px returned
            // 45, the top would be 22 because of integer division.
            mWebContainer.setPadding(padding, padding/2, padding, padding);
        }
        // The viewport matches the device width and disables zoom. Images shrink to at most the
        // page width, and body text is justified at 16px with a 30px line height and a 16px
        // margin.
        String head = "<head><meta name=\"viewport\" content=\"width=device-width," +
                " initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style>" +
                "<style type=\"text/css\"> \n" +
                "body {text-align:justify; font-size: 16px; line-height: 30px;letter-spacing:1px; margin:16px }\n" +
                "</style> \n" +
                "</head>";
        // bodyHTML is inserted as is, with no escaping, between the body tags.
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }
}
