/*
 * Shows one archived self-diagnosis record. initView asks the API for the record whose id is the
 * "data" intent extra and loads its radar_html into a WebView. It also groups the symptomList
 * arrays into a four-column grouped grid whose cells open detail screens. The WebView page gets a
 * JS bridge carrying this activity's hashCode, and startMedicineActivity acts only on JsEvents
 * from EventBus whose code matches. onCreate stores that code, initView builds the views and
 * starts the request, and onDestroy tears the WebView down.
 */
package com.obneren.jinjiadoctor.ui.user.archive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.event.JsEvent;
import com.obneren.jinjiadoctor.data.js.SelfdiagnosisJSBridge;
import com.obneren.jinjiadoctor.ui.main.classic.RisaMedicineActivity;
import com.obneren.jinjiadoctor.ui.main.classic.RisaPulseActivity;
import com.obneren.jinjiadoctor.ui.main.classic.RisaTongueActivity;
import com.obneren.jinjiadoctor.ui.main.classic.symptom.RisaSymptomActivity;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.UIUtils;
import com.obneren.jinjiadoctor.widget.OOWebView;

import java.util.ArrayList;

import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.decorations.GridDecoration;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArchiveSelfDiagnosisInfoActivity extends BaseActivity {
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    @Bind(R.id.nav_title)
    TextView mTitle;
    RecyclerView mRecyclerView;
    /**
     * Span count of the grouped grid, so child cells lay out four per row.
     */
    private int CHILD_COUNT = 4;

    /**
     * Created in initView, added to mWebContainer and released in onDestroy.
     */
    private OOWebView mWeb;
    FrameLayout mWebContainer;
    /**
     * This instance's hashCode, given to the bridge and compared with incoming JsEvents.
     */
    private int mHashCode;


    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startMedicineActivity(JsEvent mEvent) {
        if (mEvent.methodName.equals("startMedicineActivity") && mEvent.hashCode == mHashCode) {
            JsonParser parser = new JsonParser();
            JsonObject item = parser.parse(mEvent.data).getAsJsonObject();
            Intent intent = new Intent(getBaseContext(), RisaMedicineActivity.class);
            intent.putExtra("title",  item.get("med_name").getAsString());
            intent.putExtra("data", item.get("med_id").getAsString());
            ActivityCompat.startActivity(getThis(), intent, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before any view is built, so the bridge in initView and the check in
        // startMedicineActivity use the same value.
        mHashCode = hashCode();
        setContentView(R.layout.activity_archive_self_diagnosis);
    }

    @Override
    protected void onDestroy() {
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

    @Override
    protected void initView() {
        mTitle.setText("自诊");
        mWebContainer = (FrameLayout) mStateLayout.getContentView().findViewById(R.id.web_container);
        // Built with the application context and added in code, so onDestroy can detach and
        // destroy it on its own.
        mWeb = new OOWebView(App.getAppContext());
        mWeb.init();
        mWebContainer.addView(mWeb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The bridge is exposed to the page's JavaScript under the name jsBridge and carries
        // mHashCode.
        SelfdiagnosisJSBridge mSelfdiagnosisJSBridge = new SelfdiagnosisJSBridge(getBaseContext(), mHashCode);
        mWeb.addJavascriptInterface(mSelfdiagnosisJSBridge, "jsBridge");

        mRecyclerView = (RecyclerView) mStateLayout.getView(R.id.recycler);
        // 20dp side padding. GridDecoration adds an 8dp white gap between cells.
        mRecyclerView.setPadding(UIUtils.dp2px(getBaseContext(), 20), 0, UIUtils.dp2px(getBaseContext(), 20), 0);
        mRecyclerView.setBackgroundColor(0xffffffff);
        mRecyclerView.addItemDecoration(new GridDecoration((int) UIUtils.dp2px(getBaseContext(), 8), 0xffffffff));


        // The call runs on the io scheduler, and results arrive on the main thread.
        // bindToLifecycle ends the subscription with the activity's lifecycle.
        Api.getIntance().getService()
                .getArchiveInfo(getIntent().getStringExtra("data"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure the layout switches to state 1 instead of the content state 0
                        // that onNext shows.
                        mStateLayout.switchWithAnimation(1);
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // The content state is shown before super.onNext passes the result on to
                        // onSuccess.
                        mStateLayout.switchWithAnimation(0);
                        super.onNext(jsonObject);
                    }

                    @Override
                    protected void onSuccess(JsonObject data) {
                        // A null base URL, so the HTML string is loaded as given, decoded as
                        // UTF-8.
                        mWeb.loadDataWithBaseURL(null,
                                data.get("radar_html").getAsString(),
                                "text/html", "utf-8", null);

                        // symptomList must be a JSON object. Each of its body, tongue and pulse
                        // members becomes a group only when it is a non-empty array.
                        JsonObject obj = data.get("symptomList").getAsJsonObject();

                        KLog.e(obj);

                        // Each group is an object with a header string and a child array, in the
                        // fixed order body, tongue, pulse. Skipped keys shift later groups down,
                        // so with an empty tongue the pulse group sits at position 1.
                        final ArrayList<JsonObject> dataList = new ArrayList<>();
                        if (obj.has("body") && obj.get("body").isJsonArray()) {
                            JsonArray symptoms = obj.get("body").getAsJsonArray();
                            if (symptoms.size() != 0) {
                                JsonObject object = new JsonObject();
                                object.addProperty("header", "症状");
                                object.add("child", symptoms);
                                dataList.add(object);
                            }
                        }

                        if (obj.has("tongue") && obj.get("tongue").isJsonArray()) {
                            JsonArray tongues = obj.get("tongue").getAsJsonArray();
                            if (tongues.size() != 0) {
                                JsonObject object = new JsonObject();
                                object.addProperty("header", "舌象");
                                object.add("child", tongues);
                                dataList.add(object);
                            }
                        }

                        if (obj.has("pulse") && obj.get("pulse").isJsonArray()) {
                            JsonArray pulses = obj.get("pulse").getAsJsonArray();
                            if (pulses.size() != 0) {
                                JsonObject object = new JsonObject();
                                object.addProperty("header", "脉象");
                                object.add("child", pulses);
                                dataList.add(object);
                            }
                        }

                        ArchiveSelfDiagnosisInfoAdapter adapter = new ArchiveSelfDiagnosisInfoAdapter(getBaseContext(), dataList);

                        // CHILD_COUNT sets the number of grid columns.
                        GroupedGridLayoutManager manager = new GroupedGridLayoutManager(getBaseContext(), CHILD_COUNT, adapter);

                        mRecyclerView.setLayoutManager(manager);
                        mRecyclerView.setAdapter(adapter);

                        adapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
                            @Override
                            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                                // dataList is the same list the adapter was built from, so
                                // groupPosition and childPosition index it directly.
                                JsonObject parent = (JsonObject) dataList.get(groupPosition);
                                JsonObject item = parent.get("child").getAsJsonArray().get(childPosition).getAsJsonObject();

                                if (TextUtils.equals("症状", parent.get("header").getAsString())) {
                                    Intent intent = new Intent(getBaseContext(), RisaSymptomActivity.class);
                                    intent.putExtra("title", item.get("name").getAsString());
                                    intent.putExtra("data", item.get("symptom_id").getAsString());
                                    ActivityCompat.startActivity(getThis(), intent, null);
                                } else if (TextUtils.equals("舌象", parent.get("header").getAsString())) {
                                    Intent intent = new Intent(getBaseContext(), RisaTongueActivity.class);
                                    intent.putExtra("title", item.get("name").getAsString());
                                    intent.putExtra("data", item.get("related_id").getAsString());
                                    ActivityCompat.startActivity(getThis(), intent, null);
                                } else if (TextUtils.equals("脉象", parent.get("header").getAsString())) {
                                    Intent intent = new Intent(getBaseContext(), RisaPulseActivity.class);
                                    intent.putExtra("title", item.get("name").getAsString());
                                    intent.putExtra("data", item.get("related_id").getAsString());
                                    ActivityCompat.startActivity(getThis(), intent, null);
                                }
                            }
                        });


                    }
                });
    }
}
