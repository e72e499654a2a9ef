/*
 * Shows one symptom's detail page. The title comes from the "title" extra, and the HTML body
 * fetched by the id in the "data" extra is loaded into a web view that is created in code and
 * placed in the bound container. The request runs on an io thread and results arrive on the main
 * thread, bound to the lifecycle. A read or network failure shows a fixed failure message instead.
 * onDestroy detaches and tears down the web view, and the home button steps back through web
 * history before closing the screen.
 */
package com.obneren.jinjiadoctor.ui.main.classic.symptom;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.widget.OOWebView;

import java.io.IOException;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SymptomInfoActivity extends BaseActivity {
  @Bind(R.id.nav_title) TextView mTitle;
  @Bind(R.id.toolbar) Toolbar mToolbar;
  OOWebView mWeb;
  @Bind(R.id.web_container) FrameLayout mWebContainer;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_risa);
  }

  @Override protected void initView() {
    setSupportActionBar(mToolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // Built with the application context and added to the container by hand, so onDestroy must
    // remove and destroy it.
    mWeb = new OOWebView(getApplicationContext());
    mWebContainer.addView(mWeb);
    mWeb.init();
    getSupportActionBar().setTitle("");
    getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_title_bottom));
    if (getIntent().hasExtra("title")) mTitle.setText(getIntent().getStringExtra("title"));

    mToolbar.requestFocus();
    Api.getIntance()
        .getService()
        .symptomDetail(getIntent().getStringExtra("data"))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(getThis().<ResponseBody>bindToLifecycle())
        .subscribe(new Action1<ResponseBody>() {
          @Override public void call(ResponseBody responseBody) {
            try {
              // The base URL lets relative stylesheet and script paths in the fetched HTML resolve
              // against that host. The body is read with responseBody.string() inside this
              // main-thread callback.
              mWeb.loadDataWithBaseURL("https://clinic.example/public/admin/classic/css/style.css",
                  responseBody.string(), "text/html", "utf-8", null);
            } catch (IOException e) {
              e.printStackTrace();
              mWeb.loadDataWithBaseURL(null, "加载失败", "text/html", "utf-8", null);
            }
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            throwable.printStackTrace();
            mWeb.loadDataWithBaseURL(null, "加载失败", "text/html", "utf-8", null);
          }
        });
  }

  @Override protected void onDestroy() {
    // Teardown is wrapped so that a failure in any step is only printed and super.onDestroy still
    // runs. The view is removed from its parent before it is destroyed.
    try {
      mWebContainer.removeView(mWeb);
      mWeb.stopLoading();
      mWeb.getSettings().setJavaScriptEnabled(false);
      mWeb.clearHistory();
      mWeb.removeAllViews();
      mWeb.destroy();
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDestroy();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Home first goes back in the web view's history. With no history it finishes the
        // activity, then still returns the superclass result.
        if (mWeb.canGoBack()) {
          mWeb.goBack();
          return true;
        }
        finish();
    }
    return super.onOptionsItemSelected(item);
  }

  private String getTesString() {
    return "<html lang=\"zh-CN\"> "
        + "<head> "
        + "<meta charset=\"utf-8\">"
        + "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">"
        + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
        + "<style>img{max-width: 100%; width:50%; height:auto;}</style>"
        + "<title>头疼</title>"
        + "<!-- <link rel=\"icon\" href=\"./dist/images/favicon.ico\"> --> "
        + "<!-- <link href=\"css/bootstrap.min.css\" rel=\"stylesheet\" type=\"text/css\" /> --> "
        + "<link href=\"/public/admin/classic/css/style.css\" rel=\"stylesheet\" type=\"text/css\" /> "
        + "<script src=\"/public/admin/classic/js/jquery-1.8.3.min.js\" type=\"text/javascript\"></script>"
        + "<script type=\"text/javascript\">var tables = document.getElementsByTagName('table');"
        + "for(var i = 0; i<tables.length; i++){tables[i].style.width = '100%';tables[i].style.height = 'auto';}"
        + "</script> "
        + "</head> "
        + "<body>  "
        + "<div class=\"img\">"
        + "<img src=\"http://clinic-media.example/symptom/picture1489135065_300x384.jpg\">"
        + "</div> "
        + "</body> "
        + "</html>";
  }
}
