/*
 * Chat screen whose setup depends on query parameters of the launching Intent's data URI:
 * targetId, chat_object, status, title, first_consult_time and order_sn. Before the layout is
 * inflated, onCreate picks the chat extension module: a patient chat in "consulting" status gets
 * FastReplayExtensionModule in place of the default module, and any other chat gets a
 * DefaultExtensionModule back. initView hides the extension area and the menu outside consulting,
 * and for patient chats it shows a patient info bar that opens PatientInfoActivity. click ends the
 * order through endOrder and closes with RESULT_OK.
 */
package com.obneren.jinjiadoctor.ui.main.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.ui.main.home.consult.PatientInfoActivity;
import com.obneren.jinjiadoctor.ui.rong.FastReplayExtensionModule;
import com.obneren.jinjiadoctor.util.KLog;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConversationActivity extends BaseActivity {
    @Bind(R.id.nav_title)
    TextView mTitle;
    @Bind(R.id.nav_menu_text)
    TextView mMenuText;
    @Bind(R.id.patient_info_name)
    TextView mPatientInfoName;
    @Bind(R.id.patient_info_time)
    TextView mPatientInfoTime;
    @Bind(R.id.patient_info_container)
    FrameLayout mPatientInfoContainer;
    private String targetId;
    String status;
    String chat_object;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData must not be null. getQueryParameter returns null for an absent parameter, and
        // TextUtils.equals treats null as unequal to the literals compared below.
        targetId = getIntent().getData().getQueryParameter("targetId");
        chat_object = getIntent().getData().getQueryParameter("chat_object");
        status = getIntent().getData().getQueryParameter("status");
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();

        // Example: chat_object=patient&status=consulting takes this branch, while status=finished
        // or chat_object=user takes the else branch.
        if (TextUtils.equals(chat_object, "patient") && TextUtils.equals("consulting", status)) {
            IExtensionModule defaultModule = null, fastReplayModule = null;
            if (moduleList != null) {
                for (IExtensionModule module : moduleList) {
                    if (module instanceof DefaultExtensionModule && !(module instanceof FastReplayExtensionModule)) {
                        defaultModule = module;
                        break;
                    }
                }
                for (IExtensionModule module : moduleList) {
                    if (module instanceof FastReplayExtensionModule) {
                        fastReplayModule = module;
                        break;
                    }
                }
                // The swap happens only when no FastReplayExtensionModule is registered yet; if
                // one is already in the manager's list, the list is left as it is.
                if (fastReplayModule == null) {
                    RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                    FastReplayExtensionModule module = new FastReplayExtensionModule();
                    RongExtensionManager.getInstance().registerExtensionModule(module);
                }
            }

        } else {
            if (moduleList != null) {
                IExtensionModule fastReplayModule = null;
                for (IExtensionModule module : moduleList) {
                    if (module instanceof FastReplayExtensionModule) {
                        fastReplayModule = module;
                        break;
                    }
                }
                // This is the reverse swap. When no quick-reply module is registered, the module
                // list is left unchanged.
                if (fastReplayModule != null) {
                    RongExtensionManager.getInstance().unregisterExtensionModule(fastReplayModule);
                    RongExtensionManager.getInstance()
                            .registerExtensionModule(new DefaultExtensionModule());
                }
            }
        }
        setContentView(R.layout.activity_conversation);
    }

    @Override
    protected void initView() {
        // The title is also kept in a field because the patient name line below uses it.
        mTitle.setText(title = getIntent().getData().getQueryParameter("title"));
        // Outside "consulting" both the extension area and the end button are hidden, so click
        // cannot be reached from the menu.
        if (!TextUtils.equals("consulting", status)) {
            findViewById(R.id.rc_extension).setVisibility(View.GONE);
            mMenuText.setVisibility(View.GONE);
        }
        // For non-patient chats the menu text is hidden as well, so the menu is shown only for a
        // patient chat in consulting status.
        if (TextUtils.equals(chat_object, "patient")) {
            KLog.e(getIntent().getData()
                    .getQueryParameter("first_consult_time"));
            mPatientInfoContainer.setVisibility(View.VISIBLE);
            mPatientInfoName.setText(String.format("患者：%s", title));
            mPatientInfoTime.setText(String.format("初诊时间：%s", getIntent().getData()
                    .getQueryParameter("first_consult_time")));
            mPatientInfoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseContext(), PatientInfoActivity.class);
                    // order_sn and title are read from the same URI and passed on as extras.
                    intent.putExtra("order_sn", getIntent().getData().getQueryParameter("order_sn"));
                    intent.putExtra("title", getIntent().getData().getQueryParameter("title"));
                    startActivity(intent);
                }
            });
        } else {
            mMenuText.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.nav_menu_text)
    public void click() {
        KLog.e(TextUtils.equals(chat_object, "patient"));
        KLog.e(getIntent().getData().getQueryParameter("order_sn"));
        // The role sent is "doctor" for patient chats and "user" otherwise. Because the menu is
        // hidden except in consulting patient chats, a tap on the menu sends "doctor".
        Api.getIntance().getService()
                .endOrder(TextUtils.equals(chat_object, "patient") ? "doctor" : "user",
                        getIntent().getData().getQueryParameter("order_sn"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonObject>getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    protected boolean onErrorCode(JsonObject o) {
                        // This exact server message gets its own prompt. Returning true skips
                        // super.onErrorCode for it.
                        if (TextUtils.equals(o.get("message").getAsString(), "订单状态错误")) {
                            App.showMsg("尚未开方，暂不能结束");
                            return true;
                        } else {
                            return super.onErrorCode(o);
                        }
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        // RESULT_OK tells the calling screen that the order was ended.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
    }
}
