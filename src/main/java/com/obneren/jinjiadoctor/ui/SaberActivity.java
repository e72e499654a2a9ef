/*
 * Hosts a web page inside the bound container and lets that page talk back to the app. An
 * OOWebView is created in code and added to mWebContainer. A SelfdiagnosisJSBridge is exposed to
 * the page's JavaScript as "jsBridge", and then a fixed address is loaded. Calls from the page
 * arrive as JsEvent posts on EventBus. The activity's own hashCode, given to the bridge and stored
 * in mHashCode, lets showMsg act only on events that came from this instance's bridge.
 */
package com.obneren.jinjiadoctor.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import butterknife.Bind;

import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.data.event.JsEvent;
import com.obneren.jinjiadoctor.data.js.SelfdiagnosisJSBridge;
import com.obneren.jinjiadoctor.widget.OOWebView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SaberActivity extends BaseActivity {




    @Bind(R.id.toolbar)
    Toolbar mToolbar;


    @Bind(R.id.web_container)
    FrameLayout mWebContainer;

    OOWebView mWeb;


    /**
     * Set at the start of onCreate. It is passed to the bridge and compared against each incoming
     * event.
     */
    private int mHashCode;

    @Override
    protected boolean isBindEventBusHere() {
        // Tells BaseActivity to register this activity with EventBus. Without that registration,
        // showMsg never receives events.
        return true;
    }


    /**
     * Runs on the main thread. It reacts only to "startMedicineActivity" events whose hash matches
     * this activity, so other open instances ignore each other's events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMsg(JsEvent mEvent) {

        if (mEvent.methodName.equals("startMedicineActivity") && mEvent.hashCode == mHashCode) {
            App.showMsg(mEvent.data);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mHashCode = hashCode();
        setContentView(R.layout.activity_risa);


    }

    @Override
    protected void initView() {

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The web view is built with the application context and attached to the container before
        // init runs.
        mWeb = new OOWebView(getApplicationContext());
        mWebContainer.addView(mWeb);

        mWeb.init();

        // The title is set only when the intent supplies one.
        if (getIntent().hasExtra("title"))
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        mToolbar.requestFocus();

        SelfdiagnosisJSBridge bridge = new SelfdiagnosisJSBridge(getBaseContext(), mHashCode);
        // The interface is added before loadUrl, because a JavaScript interface becomes visible to
        // the page only on a load that follows the call.
        mWeb.addJavascriptInterface(bridge, "jsBridge");


        mWeb.loadUrl("https://clinic.example/ver100/test/t5");


    }


    @Override
    protected void onDestroy() {


        // Teardown errors are printed instead of propagating, so super.onDestroy still runs.
        try {
            //销毁前先从父容器中移除
            mWebContainer.removeView(mWeb);

            // Loading is stopped, JavaScript is turned off and history is cleared before destroy
            // releases the web view.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes back in web history while there is history. Otherwise it finishes the
                // activity and falls through to super.
                if (mWeb.canGoBack()) {
                    mWeb.goBack();
                    return true;
                }
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
