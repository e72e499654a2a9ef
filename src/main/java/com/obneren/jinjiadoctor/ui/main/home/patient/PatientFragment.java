/*
 * Shows a list of patients (ConstitutionBeen items) from the service, with the default one moved
 * first, inside a state layout that swaps between the list, an empty view and an error view. Each
 * row can mark its patient as default, open an editor or, after a long press, delete the patient;
 * every action shows a confirmation dialog or starts an activity before calling the service. Where
 * the call succeeds the adapter's list is updated in place. Adding and editing both start another
 * activity with request code 10, and a successful result reloads the whole list through refresh.
 * initView reads mStateLayout, so it needs the layout set in onCreate.
 */
package com.obneren.jinjiadoctor.ui.main.home.patient;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.ConstitutionBeen;
import com.obneren.jinjiadoctor.ui.dialog.RemindDialog;
import com.obneren.jinjiadoctor.util.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.List;

import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.decorations.LinearDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PatientFragment extends BaseActivity {

    public static final String TAG = "com.obneren.jinjiadoctor.ui.main.home.patient.PatientFragment";
    @Nullable
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    /**
     * The list view is built in code with the application context rather than taken from the
     * layout; initView adds it to the state layout.
     */
    protected RecyclerView mRecyclerView = new RecyclerView(App.getAppContext());
    /**
     * The adapter starts with an empty list; refresh later passes the loaded patients to it
     * through RecyclerViewUtils.success.
     */
    protected CommonAdapter<ConstitutionBeen> mAdapter = new CommonAdapter<ConstitutionBeen>(
            new ArrayList<>(),
            R.layout.item_patient_first) {
        @Override
        public void convert(final CommonHolder holder, final ConstitutionBeen item, int position) {
            holder.setText(R.id.name, item.getName());
            View tag = holder.getView(R.id.tag);
            // An is_default of 1 marks the default patient: its tag is shown selected and gets no
            // click handler, so only non-default rows offer the switch.
            if (item.getIs_default() == 1) {
                tag.setSelected(true);
                tag.setOnClickListener(null);
            } else {
                tag.setSelected(false);
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemindDialog dialog = RemindDialog.newInstance("温馨提示", "需要设置该亲友为默认亲友吗？", "取消", "确定");
                        dialog.setListener(new RemindDialog.RemindingListener() {
                            @Override
                            public void onSubmit() {
                                Api.getIntance().getService()
                                        .setDefaultPatient(item.getPatient_id())
                                        .compose(getThis().bindToLifecycle())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseResult() {
                                            @Override
                                            protected void onSuccess(JsonObject o) {
                                                App.showMsg("设置成功");
                                                // The server now has exactly one default, so every
                                                // flag is cleared, this item is flagged and moved to
                                                // the top, and the whole list is redrawn because
                                                // several rows change; for example [A*, B, C] with C
                                                // tapped becomes [C*, A, B].
                                                for (ConstitutionBeen been : mDatas) {
                                                    been.setIs_default(0);
                                                }
                                                item.setIs_default(1);
                                                mDatas.remove(item);
                                                mDatas.add(0, item);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        });
                            }
                        });
                        dialog.show(getSupportFragmentManager(), "RemindDialog");
                    }
                });
            }
            // The edit button opens the editor with this item under "data"; request code 10 makes
            // onActivityResult reload the list when the edit succeeds.
            holder.setOnClickListener(R.id.reset, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseContext(), PatientEditFragment.class);
                    intent.putExtra("data", item);
                    startActivityForResult(intent, 10);
                }
            });
            // A long press anywhere on the row asks whether to delete the patient.
            holder.setOnConvertViewLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RemindDialog dialog = RemindDialog.newInstance("温馨提示", "需要删除该亲友吗？", "取消", "确定");
                    dialog.setListener(new RemindDialog.RemindingListener() {
                        @Override
                        public void onSubmit() {
                            Api.getIntance().getService()
                                    .deletePatient(item.getPatient_id())
                                    .compose(getThis().bindToLifecycle())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new BaseResult() {
                                        @Override
                                        protected void onSuccess(JsonObject o) {
                                            // The item's position is looked up when the delete
                                            // succeeds, not when the row was bound, because earlier
                                            // changes may have shifted or replaced the row.
                                            int index = mDatas.indexOf(item);
                                            if (index >= 0) {
                                                mAdapter.remove(index);
                                            }
                                        }
                                    });
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "RemindDialog");
                    // Returning true consumes the long press so no normal click follows it.
                    return true;
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_patient_first);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the add and the edit screens use request code 10; a result other than RESULT_OK
        // leaves the list unchanged.
        if (resultCode == RESULT_OK && requestCode == 10) {
            refresh();
        }
    }

    @Override
    protected void initView() {
        TextView view = (TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView);
        view.setText("暂无内容");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new LinearDecoration(LinearLayoutManager.VERTICAL));
        // The code-built list view is registered under key 0 in the state layout's set of views.
        mStateLayout.getViews().append(0, mRecyclerView);
        // Tapping the error view switches the state layout to state 3 and then retries the load.
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStateLayout.switchWithAnimation(3);
                refresh();
            }
        });
        // The first load runs as soon as the views are set up.
        refresh();
    }


    /**
     * Opens the add screen; a successful add comes back through onActivityResult with request code
     * 10 and reloads the list.
     */
    @Nullable
    @OnClick(R.id.nav_menu_text)
    public void click() {
        Intent intent = new Intent(getBaseContext(), PatientAddFragment.class);
        startActivityForResult(intent, 10);
    }

    protected void refresh() {
        // bindToLifecycle ties the request to this screen's lifecycle, and the result is handled
        // on the main thread because it touches views.
        Api.getIntance().getService().getPatientList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // After the base error handling, the adapter and state layout go to
                        // RecyclerViewUtils.error.
                        RecyclerViewUtils.error(mAdapter, mStateLayout);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic list type, so Gson builds
                        // ConstitutionBeen objects from the "patientList" array.
                        List<ConstitutionBeen> dataList = gson.fromJson(o.get("patientList"), new TypeToken<List<ConstitutionBeen>>() {
                        }.getType());

                        // move the default patient to the top of the list
                        ConstitutionBeen defaultBeen = null;
                        // The loop does not stop at the first match, so if several items are
                        // flagged the last one wins; flags [0, 1, 0, 1] put the fourth item first.
                        // With no flagged item the server's order stays.
                        for (ConstitutionBeen been : dataList) {
                            if (been.getIs_default() == 1) {
                                defaultBeen = been;
                            }
                        }
                        if (defaultBeen != null) {
                            dataList.remove(defaultBeen);
                            dataList.add(0, defaultBeen);
                        }

                        // The reordered list, adapter, state layout and list view go to
                        // RecyclerViewUtils.success, which takes over filling the adapter.
                        RecyclerViewUtils.success(
                                dataList,
                                mAdapter,
                                mStateLayout,
                                mRecyclerView);
                    }
                });
    }
}
