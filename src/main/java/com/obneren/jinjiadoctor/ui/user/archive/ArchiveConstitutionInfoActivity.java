/*
 * Shows an archive's constitution results as two server-supplied HTML pages, each in its own web
 * view. initView puts a web view in each of two containers and gives each one a JavaScript bridge
 * carrying this activity's hash code. It then requests the archive record named by the intent's
 * "data" extra and loads that record's "nine_html" and "six_html" strings into the two views.
 * JsEvent posts on the event bus are handled here only when they carry the same hash code, and
 * onDestroy detaches and destroys both web views.
 */
package com.obneren.jinjiadoctor.ui.user.archive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.event.JsEvent;
import com.obneren.jinjiadoctor.data.js.SelfdiagnosisJSBridge;
import com.obneren.jinjiadoctor.ui.main.home.constitution.RisaConstitutionActivity;
import com.obneren.jinjiadoctor.widget.OOWebView;

import me.oo.magicstatelayout.SimpleStateLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArchiveConstitutionInfoActivity extends BaseActivity {

    FrameLayout mWebContainer1;
    FrameLayout mWebContainer2;

    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    @Bind(R.id.nav_title)
    TextView mTitle;

    private OOWebView mWeb1 ;
    private OOWebView mWeb2;

    /**
     * Identity tag given to both bridges and compared with JsEvent.hashCode, so events stamped for
     * another instance of this screen are ignored.
     */
    private int mHashCode;

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startMedicineActivity(JsEvent mEvent) {
        // Only a startConstitutionActivity event with a matching hash code opens the detail
        // screen. Its data must parse as a JSON object holding cons_name and cons_id, which are
        // passed on as the "title" and "data" extras.
        if(mEvent.methodName.equals("startConstitutionActivity")&&mEvent.hashCode==mHashCode){
            JsonObject item = new JsonParser().parse(mEvent.data).getAsJsonObject();
            ActivityCompat.startActivity(getThis(), new Intent(getBaseContext(), RisaConstitutionActivity.class)
                    .putExtra("title",item.get("cons_name").getAsString())
                    .putExtra("data", item.get("cons_id").getAsString()),null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHashCode=hashCode();
        setContentView(R.layout.activity_archive_constitution);


    }

    @Override
    protected void onDestroy() {
        // Each view stops loading, has JavaScript turned off and is detached before destroy. The
        // try lets super.onDestroy still run when the fields are null because initView never
        // created the views.
        try{
            mWebContainer1.removeView(mWeb1);
            mWeb1.stopLoading();
            mWeb1.getSettings().setJavaScriptEnabled(false);
            mWeb1.clearHistory();
            mWeb1.removeAllViews();
            mWeb1.destroy();

            mWebContainer2.removeView(mWeb2);
            mWeb2.stopLoading();
            mWeb2.getSettings().setJavaScriptEnabled(false);
            mWeb2.clearHistory();
            mWeb2.removeAllViews();
            mWeb2.destroy();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        mTitle.setText("体质");

        // The containers sit inside the state layout's content view, so mStateLayout must already
        // be bound when this runs.
        mWebContainer1 = (FrameLayout)mStateLayout.getContentView().findViewById(R.id.web_container1);
        mWebContainer2 = (FrameLayout)mStateLayout.getContentView().findViewById(R.id.web_container2);

        // Built with the application context, so the web views hold no reference to this activity.
        mWeb1 = new OOWebView(App.getAppContext());
        mWeb1.init();
        mWebContainer1.addView(mWeb1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mWeb2 = new OOWebView(App.getAppContext());
        mWeb2.init();
        mWebContainer2.addView(mWeb2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        SelfdiagnosisJSBridge bridge = new SelfdiagnosisJSBridge(getBaseContext(), mHashCode);
        mWeb1.addJavascriptInterface(bridge, "jsBridge");
        SelfdiagnosisJSBridge bridge2 = new SelfdiagnosisJSBridge(getBaseContext(), mHashCode);
        mWeb2.addJavascriptInterface(bridge2, "jsBridge");

        // The request runs on the io scheduler and delivers on the main thread. bindToLifecycle
        // ties it to the activity lifecycle, so its callbacks stop once the activity ends.
        Api.getIntance().getService()
                .getArchiveInfo(getIntent().getStringExtra("data"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mStateLayout.switchWithAnimation(1);
                    }

                    @Override
                    public void onNext(JsonObject JsonObject) {
                        // The layout switches to state 0 for every emitted result, before
                        // BaseResult.onNext handles the payload.
                        mStateLayout.switchWithAnimation(0);
                        super.onNext(JsonObject);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        // Both keys are read without a check: if one is absent, get returns null
                        // and the call throws. Each page loads as UTF-8 HTML with a null base URL.
                        mWeb1.loadDataWithBaseURL(null, o.get("nine_html").getAsString(),
                                "text/html", "utf-8", null);
                        mWeb2.loadDataWithBaseURL(null, o.get("six_html").getAsString(),
                                "text/html", "utf-8", null);
                    }
                });
    }
}
