/*
 * Shows web content in a toolbar screen, either as raw HTML carried in the launching intent or as
 * a page loaded from a URL. The web view is built by AgentWebUtils inside the bound mWebContainer,
 * and the page title goes to mTitle. The lifecycle callbacks pass pause, resume and destroy on to
 * the AgentWeb instance. The toolbar's up button walks back through web history before it closes
 * the screen. initView depends on the fields being bound from activity_risa, and every later
 * callback uses mAgentWeb as miko set it.
 */
package com.obneren.jinjiadoctor.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.just.agentweb.AgentWeb;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.util.AgentWebUtils;
import com.obneren.jinjiadoctor.util.UIUtils;

public class RisaActivity extends BaseActivity {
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

        // The divider is moved down by one dp on top of whatever margin the layout already gave
        // it. For example, with a top margin of 10 px and dp2px returning 3, the margin becomes
        // 13. The cast requires the divider's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDivider.getLayoutParams();
        params.topMargin = params.topMargin + UIUtils.dp2px(getBaseContext(), 1);
        mDivider.setLayoutParams(params);


        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The action bar title is emptied so that only the mTitle text view shows a title, and
        // mTitle is what gets handed to AgentWebUtils.
        getSupportActionBar().setTitle("");
        mToolbar.requestFocus();

miko();


    }
    private  void miko(){





        // When the "type" extra is "CONTENT", the "url" extra holds HTML markup rather than an
        // address. TextUtils.equals accepts null, so a missing "type" takes the URL branch.
        if (TextUtils.equals(getIntent().getStringExtra("type"),"CONTENT")) {
            mAgentWeb =AgentWebUtils.get(this, mWebContainer,mTitle);
            // TEXT_AUTOSIZING exists only from API 19. Older devices get NORMAL layout.
            if (Build.VERSION.SDK_INT >= 19) {
                mAgentWeb.getWebCreator().get().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

            } else {
                mAgentWeb.getWebCreator().get().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }
            // The HTML is loaded with a null base URL, so any relative links in it have no base to
            // resolve against.
            mAgentWeb.getWebCreator().get().loadDataWithBaseURL(null, getIntent().getStringExtra("url"), "text/html", "utf-8", null);

        } else {
            // In this branch the URL itself is passed to AgentWebUtils, which is responsible for
            // loading it.
            mAgentWeb = AgentWebUtils.get(this, mWebContainer,getIntent().getStringExtra("url"),mTitle);
            if (Build.VERSION.SDK_INT >= 19) {
                mAgentWeb.getWebCreator().get().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            } else {
                mAgentWeb.getWebCreator().get().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }
        }


    }


    @Override
    protected void onPause() {
        // Both pause and resume forward to AgentWeb's web lifecycle. They rely on miko having
        // assigned mAgentWeb.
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

            // Any exception from tearing down the web view is printed, so super.onDestroy still
            // runs.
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
                // The up arrow first goes back one page in web history and consumes the event.
                // Only when there is no history does it finish the activity and fall through to
                // super.
                if (mAgentWeb.getWebCreator().get().canGoBack()) {
                    mAgentWeb.getWebCreator().get().goBack();
                    return true;
                }
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
