/*
 * Shows a medicine entry as HTML followed by rows of related case records, all inside
 * mWebContainer. loadContent builds the AgentWeb and registers this activity as the page-script
 * object "App". It then starts two independent requests keyed by the intent extra "data": one for
 * the HTML detail and one for the record list. When a page finishes, injected script reports the
 * body height back to resize, which sizes the web view to its content. Record rows follow a
 * heading, and tapping one opens RisaMedicineRecordSubActivity for that record.
 */
package com.obneren.jinjiadoctor.ui.main.classic;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.just.agentweb.AgentWeb;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.ui.main.classic.record.MedicineRecordBeen;
import com.obneren.jinjiadoctor.util.AgentWebUtils;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RisaMedicineActivity extends BaseActivity {

    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.nav_title) TextView mTitle;
    @Bind(R.id.divider) View mDivider;
    /**
     * Declared as LinearLayout so the heading and record rows can be added with LinearLayout
     * params.
     */
    @Bind(R.id.web_container) LinearLayout mWebContainer;

    AgentWeb mAgentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_record_home);
    }

    @Override
    protected void initView() {
        // Needs FrameLayout params on the divider's parent; one dp, converted to pixels, is added
        // to the existing top margin.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDivider.getLayoutParams();
        layoutParams.topMargin += UIUtils.dp2px(getBaseContext(), 1);
        mDivider.setLayoutParams(layoutParams);

        setSupportActionBar(mToolbar);
        // Configures the toolbar only after it has become the action bar, and blanks the built-in
        // title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mToolbar.requestFocus();

        loadContent();
    }

    private void loadContent() {

        // Built first because the layout setting, client and script object below all act on its
        // web view.
        mAgentWeb = AgentWebUtils.get(this, mWebContainer, mTitle);
        if (Build.VERSION.SDK_INT >= 19) {
            mAgentWeb.getWebCreator().get().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            mAgentWeb.getWebCreator().get().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        // Installing this client routes page-finish events to the override below.
        mAgentWeb.getWebCreator().get().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, String url) {
                // Evaluates the page body's height and passes it to App.resize, which reaches
                // resize below through the object registered next.
                mAgentWeb.getWebCreator().get().loadUrl("javascript:App.resize(document.body.getBoundingClientRect().height)");
                super.onPageFinished(view, url);
            }
        });
        // Exposes this activity's @JavascriptInterface methods, here resize, to page script under
        // the name App.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("App", this);
        // The detail and record requests run independently, so either may arrive first; both use
        // the same id from "data".
        Api.getIntance().getService().medicineDetail(getIntent().getStringExtra("data"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<ResponseBody>bindToLifecycle())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            // The body string becomes the page, and relative links resolve against
                            // the fixed stylesheet URL given as base.
                            mAgentWeb.getWebCreator().get().loadDataWithBaseURL("https://clinic.example/public/admin/classic/css/style.css", responseBody.string(), "text/html", "utf-8", null);
                        } catch (IOException e) {
                            e.printStackTrace();
                            mAgentWeb.getWebCreator().get().loadDataWithBaseURL(null, "加载失败", "text/html", "utf-8", null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        // Request errors show the same fixed failure text as a failed body read.
                        mAgentWeb.getWebCreator().get().loadDataWithBaseURL(null, "加载失败", "text/html", "utf-8", null);
                    }
                });
        Api.getIntance().getService().medicineRecord(getIntent().getStringExtra("data"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject mData) {

                        Gson gson = new Gson();
                        // Parses the medicineRecordList array into beans; the anonymous TypeToken
                        // keeps the generic element type that a plain class literal would lose.
                        List<MedicineRecordBeen> dataList = gson.fromJson(mData.get("medicineRecordList"), new TypeToken<List<MedicineRecordBeen>>(){}.getType());

                        // When there is no list or an empty one, nothing is added, not even the
                        // heading.
                        if (dataList == null || dataList.isEmpty()) {
                            return;
                        }
                        // Heading row with fixed text in the primary color, 18sp and vertically
                        // centered over a bottom-rule background.
                        TextView textView = new TextView(getBaseContext());
                        textView.setText("医案");
                        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                        textView.setTextSize(18);
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        textView.setBackgroundResource(R.drawable.bg_title_bottom);
                        // The heading is 42dp tall and full width less 15dp on each side, with all
                        // sizes converted by dp2px.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dp2px(getBaseContext(), 42));
                        layoutParams.leftMargin = layoutParams.rightMargin = UIUtils.dp2px(getBaseContext(), 15);

                        mWebContainer.addView(textView, layoutParams);

                        for (MedicineRecordBeen item : dataList) {
                            // Inflated against the container for its layout params but left
                            // unattached, then added explicitly at full width and wrapped height.
                            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_classic_medicine_record, mWebContainer, false);
                            ((TextView) view.findViewById(R.id.record_name)).setText(item.name);
                            ((TextView) view.findViewById(R.id.record_doctor)).setText(item.doctor);
                            // The bean rides on the view's tag, and the click handler reads the
                            // record from the clicked view.
                            view.setTag(item);
                            mWebContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MedicineRecordBeen item = (MedicineRecordBeen) v.getTag();
                                    // Opens the record screen with the name as "title" and
                                    // medicine_record_id as "data", passing no transition options.
                                    ActivityCompat.startActivity(getThis(), new Intent(getBaseContext(), RisaMedicineRecordSubActivity.class).putExtra("title", item.name).putExtra("data", item.medicine_record_id), null);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        // The web view pauses before the activity, and onResume likewise resumes it first.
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
            // Teardown errors are logged and swallowed so super.onDestroy still runs.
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
                // Up goes back through web history first; with none left the activity finishes and
                // the item still reaches super.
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
        // AgentWeb may consume the key, for example back through web history; otherwise the
        // activity handles it.
        if (mAgentWeb.handleKeyEvent(keyCode,event)) return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Page script calls this on a JavaScript bridge thread rather than the UI thread, so the
     * layout change is posted with runOnUiThread.
     */
    @JavascriptInterface
    public void resize(final float height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The reported height is in CSS pixels: a value of 500 on a 2.0-density screen
                // makes the web view 1000 px tall. The int cast drops any fraction.
                ViewGroup.LayoutParams params = mAgentWeb.getWebCreator().get().getLayoutParams();
                // 此处乘以密度以达到适配的效果
                params.height = (int) (height * getResources().getDisplayMetrics().density);
                // Reapplying the params makes the new height take effect in layout.
                mAgentWeb.getWebCreator().get().setLayoutParams(params);
            }
        });
    }
}
