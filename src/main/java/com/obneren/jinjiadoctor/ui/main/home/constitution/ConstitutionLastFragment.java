/*
 * Final step of constitution identification. It receives the comma-separated option ids from the
 * first step, checks for a usable default patient and then asks the server to match constitutions.
 * The reply's two HTML fragments are shown in two web views created here, each given its own
 * SelfdiagnosisJSBridge tagged with this fragment's hash code. Page calls come back as JsEvent
 * instances on the main thread, and only those carrying that hash code open the constitution
 * detail screen. mMap accumulates the request fields and the matched list, and the menu button
 * posts that same map to save the result to the health archive.
 */
package com.obneren.jinjiadoctor.ui.main.home.constitution;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseFragment;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.event.JsEvent;
import com.obneren.jinjiadoctor.data.js.SelfdiagnosisJSBridge;
import com.obneren.jinjiadoctor.ui.main.home.patient.PatientFragment;
import com.obneren.jinjiadoctor.ui.main.home.selfdiagnosis.ArchiveDialog;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.widget.OOWebView;

import greendao.util.UserHelper;

import java.util.HashMap;
import java.util.Map;

import me.oo.magicstatelayout.SimpleStateLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConstitutionLastFragment extends BaseFragment {
    /**
     * Shared request map. options and symptoms are set in initView, patient_id after the patient
     * check, and matchedConstitutionList after a successful match. click() sends whatever the map
     * holds at that moment.
     */
    private Map<String, String> mMap = new HashMap<>();
    private OOWebView mWeb1, mWeb2;
    FrameLayout mWebContainer1, mWebContainer2;
    @Bind(R.id.content_container)
    SimpleStateLayout mContainer;
    private int mHashCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance hash is captured once and passed to both bridges, so events from another
        // instance's pages can be told apart.
        mHashCode = this.hashCode();
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startMedicineActivity(JsEvent mEvent) {
        // Ignores events with any other method name, or from bridges made by a different fragment
        // instance.
        if (mEvent.methodName.equals("startConstitutionActivity") && mEvent.hashCode == mHashCode) {
            // Event data must be a JSON object with cons_name, passed as the title extra, and
            // cons_id, passed as the data extra.
            JsonObject item = new JsonParser().parse(mEvent.data).getAsJsonObject();
            ActivityCompat.startActivity(getActivity(), new Intent(getContext(), RisaConstitutionActivity.class)
                    .putExtra("title", item.get("cons_name").getAsString())
                    .putExtra("data", item.get("cons_id").getAsString()), null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_constitution_last, container, false);
    }

    @Override
    public void onDestroyView() {
        try {
            // Each web view is detached from its container before it is stopped and destroyed. Any
            // exception is printed and swallowed so super.onDestroyView() still runs.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    protected void initView() {
        ((TextView) mContainer.getEmptyView().findViewById(R.id.emptyTextView)).setText("未匹配到诊方");
        mWebContainer1 = (FrameLayout) mContainer.getContentView().findViewById(R.id.web_container1);
        mWebContainer2 = (FrameLayout) mContainer.getContentView().findViewById(R.id.web_container2);

        // Web views are built with the application context and added in code to fill their
        // containers.
        mWeb1 = new OOWebView(App.getAppContext());
        mWeb1.init();
        mWebContainer1.addView(mWeb1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWeb2 = new OOWebView(App.getAppContext());
        mWeb2.init();
        mWebContainer2.addView(mWeb2, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Each web view gets its own bridge instance under the same name "jsBridge", and both
        // carry mHashCode.
        SelfdiagnosisJSBridge jsb = new SelfdiagnosisJSBridge(getContext(), mHashCode);
        mWeb1.addJavascriptInterface(jsb, "jsBridge");

        jsb = new SelfdiagnosisJSBridge(getContext(), mHashCode);
        mWeb2.addJavascriptInterface(jsb, "jsBridge");

        // options and symptoms both receive the same id string that the first step put in the
        // "data" argument, for example "3,7".
        mMap.put("options", getArguments().getString("data"));
        mMap.put("symptoms", getArguments().getString("data"));
        getDefaultPatientInfo();
    }

    private void getDefaultPatientInfo() {
        Api.getIntance().getService().getDefaultPatientInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    protected void onSuccess(JsonObject object) {
                        // Only a patientInfo object with status "normal" continues. Every other
                        // case falls through to opening PatientFragment and finishing the
                        // activity.
                        if ( object.get("patientInfo").isJsonObject()) {
                            JsonObject o = object.get("patientInfo").getAsJsonObject();
                            if ( TextUtils.equals("normal", o.get("status").getAsString())) {
                                mMap.put("patient_id", o.get("patient_id").getAsString());
                                // The return skips the redirect below once the match request has
                                // started.
                                refresh(mMap);
                                return;
                            }
                        }
                        ActivityCompat.startActivity(getContext(), new Intent(getContext(), PatientFragment.class), null);
                        getActivity().finish();
                    }
                });
    }

    private void refresh(Map<String, String> map) {
        // Logs every request field before sending.
        for (String key : map.keySet()) {
            KLog.e(key + " " + map.get(key));
        }
        Api.getIntance().getService().matchConstitutions(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mContainer.switchWithAnimation(1);
                    }

                    @Override
                    protected boolean onErrorCode(JsonObject o) {
                        // An error-code reply switches to state index 2, instead of the index 1
                        // used when the request itself fails.
                        mContainer.switchWithAnimation(2);
                        return true;
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        mContainer.switchWithAnimation(0);
                        // Stores the matched list as raw JSON text so the later archive request
                        // sends it along with the other fields.
                        mMap.put("matchedConstitutionList", o.get("matchedConstitutionList").toString());
                        // nine_html goes to the first web view and six_html to the second, each
                        // loaded as UTF-8 HTML with no base URL.
                        mWeb1.loadDataWithBaseURL(null, o.get("nine_html").getAsString(), "text/html", "utf-8", null);
                        mWeb2.loadDataWithBaseURL(null, o.get("six_html").getAsString(), "text/html", "utf-8", null);
                    }
                });
    }

    @Nullable
    @OnClick(R.id.nav_menu_text)
    public void click() {
        // The archive request is sent only when the user check passes; otherwise the tap does
        // nothing.
        if (UserHelper.checkOnline())
            Api.getIntance()
                    .getService().addHealthArchive(mMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(getThis().<JsonObject>bindToLifecycle())
                    .subscribe(new BaseResult() {
                        @Override
                        public void onError(Throwable e) {
                            // Overrides onError without calling super and shows its own failure
                            // message instead.
                            App.showMsg("加入档案失败，请稍后重试！");
                        }

                        @Override
                        protected void onSuccess(JsonObject o) {
                            // On success, a dialog confirming the archive entry is shown through
                            // the child fragment manager.
                            ArchiveDialog.newInstance("体质存入档案").show(getChildFragmentManager(), "ArchiveDialog");
                        }
                    });
    }
}
