/*
 * Loads a patient's consultation sheet by order number and shows it. initView puts a WebView into
 * the state layout's content, registers a JavaScript bridge, sets the title from the intent and
 * requests getPatientSheet. On failure the state layout switches to its error state. On success it
 * switches to content: the JSON members fill the text views, radar_html goes into the WebView, and
 * the menu button is wired to open the patient archive. onDestroy detaches and destroys the
 * WebView.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.js.SelfdiagnosisJSBridge;
import com.obneren.jinjiadoctor.util.FormatCheckUtils;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.UIUtils;
import com.obneren.jinjiadoctor.widget.OOWebView;

import me.oo.magicstatelayout.SimpleStateLayout;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PatientInfoActivity extends BaseActivity {

    @Bind(R.id.nav_title) TextView mTitle;
    @Bind(R.id.content_container) SimpleStateLayout mStateLayout;
    /**
     * Looked up through the state layout's content view in initView, not bound by the binder.
     */
    FrameLayout mWebContainer;
    private OOWebView mWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_info);
    }

    @Override protected void initView() {
        mWebContainer =
                (FrameLayout) mStateLayout.getContentView().findViewById(R.id.web_container);
        // Built on the application context, so the WebView does not hold this activity as its
        // context.
        mWeb = new OOWebView(App.getAppContext());
        mWeb.init();
        mWebContainer.addView(mWeb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        SelfdiagnosisJSBridge bridge = new SelfdiagnosisJSBridge(getThis(), hashCode());
        // Page scripts reach the bridge object under the name "bridge".
        mWeb.addJavascriptInterface(bridge, "bridge");
        mTitle.setText(getIntent().getStringExtra("title"));

        // The same order_sn keys the sheet request and the archive screen opened from the menu.
        String order_sn = getIntent().getStringExtra("order_sn");

        Api.getIntance()
                .getService()
                .getPatientSheet(order_sn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    // Transport failures also reach the error state, after BaseResult's own
                    // handler has run.
                    @Override public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // 1: error state
                        mStateLayout.switchWithAnimation(1);
                    }

                    // Error codes switch to the error state before BaseResult's own handling runs.
                    @Override protected boolean onErrorCode(JsonObject jsonObject) {
                        mStateLayout.switchWithAnimation(1);
                        return super.onErrorCode(jsonObject);
                    }

                    @Override protected void onSuccess(JsonObject json) {
                        // 0: content state
                        mStateLayout.switchWithAnimation(0);
                        if (FormatCheckUtils.checkJsonParameter("first_consult_time", json))
                            mStateLayout.getTextView(R.id.first_consult_time)
                                    .setText(json.get("first_consult_time").getAsString());

                        if (FormatCheckUtils.checkJsonParameter("name", json))
                            mStateLayout.getTextView(R.id.name)
                                    .setText(json.get("name").getAsString());

                        // The age gets the 岁 suffix, so "45" is shown as "45岁".
                        if (FormatCheckUtils.checkJsonParameter("age", json))
                            mStateLayout.getTextView(R.id.age)
                                    .setText(
                                            String.format("%s岁", json.get("age").getAsString()));

                        // For "male" the stage container is hidden; any other value shows 女 and
                        // makes the container visible.
                        if (FormatCheckUtils.checkJsonParameter("sex", json)) {
                            boolean male = TextUtils.equals(json.get("sex").getAsString(), "male");
                            mStateLayout.getTextView(R.id.sex).setText(male ? "男" : "女");
                            mStateLayout.getView(R.id.patient_stage_container)
                                    .setVisibility(male ? View.GONE : View.VISIBLE);
                        }

                        if (FormatCheckUtils.checkJsonParameter("medical_history", json)) {
                            mStateLayout.getTextView(R.id.medical_history)
                                    .setText(UIUtils.showTextWithoutNull(
                                            json.get("medical_history").getAsString(), ""));
                        }

                        if (FormatCheckUtils.checkJsonParameter("major_symptom", json))
                            mStateLayout.getTextView(R.id.major_symptom)
                                    .setText(json.get("major_symptom").getAsString());

                        if (FormatCheckUtils.checkJsonParameter("disease", json))
                            mStateLayout.getTextView(R.id.disease)
                                    .setText(json.get("disease").getAsString());

                        // habit and stage are found through the activity rather than mStateLayout,
                        // and findViewById returns the first match in the activity's whole view
                        // tree.
                        if (FormatCheckUtils.checkJsonParameter("habit", json))
                            ((TextView) findViewById(R.id.habit)).setText(
                                    json.get("habit").getAsString());

                        if (FormatCheckUtils.checkJsonParameter("stage", json))
                            ((TextView) findViewById(R.id.stage)).setText(
                                    json.get("stage").getAsString());

                        if (FormatCheckUtils.checkJsonParameter("symptoms", json))
                            mStateLayout.getTextView(R.id.symptoms)
                                    .setText(json.get("symptoms").getAsString());

                        // radar_html is loaded only when the member is present. A
                        // null base URL gives the page no origin.
                        if (FormatCheckUtils.checkJsonParameter("radar_html", json))
                            mWeb.loadDataWithBaseURL(null, json.get("radar_html").getAsString(),
                                    "text/html", "utf-8", null);

                        // This listener exists only after a successful load, and each success sets
                        // it again.
                        findViewById(R.id.nav_menu_text).setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                // patient_id is only logged. The archive screen receives order_sn
                                // as "data" along with the patient name, and name must be in the
                                // JSON, or getAsString fails on the null member.
                                if (FormatCheckUtils.checkJsonParameter("patient_id", json))
                                    KLog.e(json.get("patient_id").getAsString());
                                startActivity(new Intent(getBaseContext(),
                                        ArchivesPatientActivity.class).putExtra("data",
                                        getIntent().getStringExtra("order_sn")).putExtra("name", json.get("name").getAsString()));
                            }
                        });
                    }
                });
    }

    /**
     * The WebView is removed from its container, its loading is stopped, JavaScript is turned off,
     * and then it is destroyed. The catch keeps any failure here, such as a null mWeb when
     * initView never ran, from skipping super.onDestroy.
     */
    @Override protected void onDestroy() {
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
}
