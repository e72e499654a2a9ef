/*
 * Searches the user's saved custom prescriptions by keyword and shows the results in a paged,
 * pull-to-refresh list hosted inside a state layout. A search starts from the Enter key, the
 * search-text button or a tap on the error view, all routed through click(), which waits briefly,
 * checks the text and calls refresh(true). The load-more listener calls refresh(false) to page
 * further, and both paths share one request map holding page size, page and keywords. Tapping a
 * result opens the edit screen with its materials serialized as JSON, and a long press deletes it
 * on the server after confirmation.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.LocalMedicineBeen;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.RecyclerViewUtils;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.oo.magicrefresh.RefreshHandler;
import me.oo.magicrefresh.RefreshLayout;
import me.oo.magicrefresh.simple.jd.JdRefreshLayout;
import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.OOLoadMoreListener;
import me.oo.recyclerview.OORecyclerView;
import me.oo.recyclerview.decorations.LinearDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserMedicineSearchActivity extends BaseActivity {

    /**
     * Injected by the binder; initView looks up the refresh layout and recycler inside this
     * container, so the binding must happen before initView.
     */
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    @Bind(R.id.keyword_input)
    EditText mKeyword;
    /**
     * Not injected: both are fetched from mStateLayout in initView and stay null until then, which
     * is why the callbacks check mRefreshLayout for null.
     */
    JdRefreshLayout mRefreshLayout;
    OORecyclerView mRecyclerView;
    /**
     * Reused for every list request, so page size set once in onCreate persists while curpage and
     * keywords are overwritten on each call.
     */
    private Map<String, String> mMap = new HashMap<>();
    /**
     * Built in the field initializer, so the adapter exists from construction onward, before any
     * view is set up.
     */
    private CommonAdapter<LocalMedicineBeen> mAdapter = getAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every page request asks for 50 rows.
        mMap.put("pagesize", "50");
        setContentView(R.layout.activity_medicine_search);
    }

    @Override
    @Nullable
    @OnClick(R.id.nav_back)
    public void back() {
        hideSoftBack();
    }

    @Override
    protected void initView() {
        // The keyword field's hint is set here.
        mKeyword.setHint("搜处方");
        mRefreshLayout = (JdRefreshLayout) mStateLayout.getView(R.id.refresh_layout);
        mRecyclerView = (OORecyclerView) mStateLayout.getView(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new LinearDecoration(LinearLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        // Scrolling to the end requests the next page without resetting the list.
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                refresh(false);
            }
        });
        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout frame, View content, View header) {
                // Pull-to-refresh is allowed only when the list cannot scroll further up, that is,
                // when it already shows its first row.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout frame) {
                refresh(true);
            }
        });
        // The empty view's text is replaced so an empty result shows a search-specific message.
        TextView tv = (TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView);
        tv.setText("暂无搜索结果");
        // Tapping the error view repeats the current search through the same path as the search
        // button.
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click();
            }
        });
        mKeyword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of Enter starts a search and consumes the event; the press and
                // every other key return false so the field still handles them.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER)
                    click();
                else return false;
                return true;
            }
        });
        // The container starts in state 4 until the first search result switches it.
        mStateLayout.switchWithAnimation(4);
        // The 150 ms delay gives the layout time to attach before focusing the field and raising
        // the keyboard.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mKeyword.requestFocus();
                UIUtils.showSoftInput(App.getAppContext());
            }
        }, 150);
    }

    /**
     * Loads a page of matching prescriptions: isRefresh true restarts from the page the adapter
     * gives for a reset, false continues to the adapter's next page.
     */
    private void refresh(final boolean isRefresh) {
        // The page number comes from the adapter, which also receives the server's pagecount and
        // curpage in onSuccess, keeping the two in step.
        mMap.put("curpage", mAdapter.nextIndex(isRefresh));
        // An empty field sends an empty keywords value rather than omitting it.
        mMap.put("keywords", TextUtils.isEmpty(mKeyword.getText()) ? "" : mKeyword.getText().toString());
        // The request runs on the IO scheduler, its result is delivered on the main thread, and it
        // is tied to this screen's lifecycle.
        Api.getIntance().getService().getUserMedicineList(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Only a pull-to-refresh started an indicator, so only that case stops it;
                        // load-more errors are left to RecyclerViewUtils.error.
                        if (isRefresh && mRefreshLayout != null)
                            mRefreshLayout.refreshComplete();
                        RecyclerViewUtils.error(isRefresh, mAdapter, mStateLayout, mRecyclerView);
                    }

                    @Override
                    public void onNext(JsonObject json) {
                        // The indicator is stopped before the base handler processes the response,
                        // so it stops even when that response leads to no list update.
                        if (isRefresh && mRefreshLayout != null)
                            mRefreshLayout.refreshComplete();
                        super.onNext(json);
                    }

                    @Override
                    protected void onSuccess(JsonObject json) {
                        // The container is switched to state 0 before parsing; the empty branch
                        // below switches it on to state 2.
                        mStateLayout.switchWithAnimation(0);
                        // Paging values are stored before the empty check, so an empty page still
                        // updates the adapter's page count and current page.
                        mAdapter.setPagecount(json.get("pagecount").getAsInt());
                        mAdapter.setCurpage(json.get("curpage").getAsInt());
                        List<LocalMedicineBeen> dataList = new ArrayList<>();
                        JsonArray medicines = json.get("userMedicineList").getAsJsonArray();
                        // An empty or null array shows state 2 and returns without touching the
                        // adapter's rows.
                        if (medicines == null || medicines.size() == 0) {
                            mStateLayout.switchWithAnimation(2);
                            return;
                        }
                        // Example: three medicines, each with two materials, give a dataList of
                        // three beans, each holding a materials list of two beans with
                        // material_id, name and dosage.
                        int size = medicines.size();
                        for (int i = 0; i < size; i++) {
                            JsonObject item = medicines.get(i).getAsJsonObject();
                            LocalMedicineBeen medicineItem = new LocalMedicineBeen();
                            dataList.add(medicineItem);
                            // The bean's medicine_id is filled from the response's
                            // user_medicine_id key.
                            medicineItem.medicine_id = item.get("user_medicine_id").getAsString();
                            medicineItem.name = item.get("name").getAsString();
                            // Materials are parsed only when present as an array; otherwise the
                            // bean's materials field is left unset.
                            if (item.has("materials") && item.get("materials").isJsonArray()) {
                                JsonArray materials = item.get("materials").getAsJsonArray();
                                medicineItem.materials = new ArrayList<>();
                                int sz = materials.size();
                                for (int j = 0; j < sz; j++) {
                                    JsonObject materialJson = materials.get(j).getAsJsonObject();
                                    LocalMedicineBeen been = new LocalMedicineBeen();
                                    medicineItem.materials.add(been);
                                    been.material_id = materialJson.get("material_id").getAsString();
                                    been.name = materialJson.get("name").getAsString();
                                    been.dosage = materialJson.get("dosage").getAsString();
                                }
                            }
                        }
                        // The shared helper appends or replaces rows depending on isRefresh.
                        RecyclerViewUtils.success(isRefresh, dataList, mAdapter, mStateLayout, mRecyclerView);
                    }
                });
    }

    /**
     * Each row shows the medicine name; a tap opens it for editing and a long press offers
     * deletion.
     */
    protected CommonAdapter<LocalMedicineBeen> getAdapter() {
        return new CommonAdapter<LocalMedicineBeen>(new ArrayList<LocalMedicineBeen>(), R.layout.item_search_medicine_three) {
            @Override
            public void convert(CommonHolder holder, final LocalMedicineBeen item, int position) {
                holder.setText(R.id.title, item.name);
                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getBaseContext(), UserMedicineEditActivity.class);
                        intent.putExtra("name", item.name);
                        intent.putExtra("medicine_id", item.medicine_id);
                        // The materials are rebuilt as a JSON array with the same keys the list
                        // response used, and passed to the edit screen as a string.
                        JsonArray materials = new JsonArray();
                        for (LocalMedicineBeen been : item.materials) {
                            JsonObject object = new JsonObject();
                            materials.add(object);
                            object.addProperty("material_id", been.material_id);
                            object.addProperty("name", been.name);
                            object.addProperty("dosage", been.dosage);
                        }
                        intent.putExtra("materials", materials.toString());
                        // Request code 10 identifies this launch of the edit screen.
                        startActivityForResult(intent, 10);
                    }
                });
                holder.setOnConvertViewLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getThis())
                                .setTitle("提示")
                                .setMessage("确定要删除该条自定方吗？")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        KLog.e(item.medicine_id);
                                        // The server delete is issued only after the positive
                                        // button is confirmed.
                                        Api.getIntance().getService().deleteUserMedicine(item.medicine_id)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .compose(getThis().<JsonObject>bindToLifecycle())
                                                .subscribe(new BaseResult() {
                                                    @Override
                                                    protected void onSuccess(JsonObject json) {
                                                        // The row is removed locally only after the server
                                                        // reports success, and the whole list is redrawn.
                                                        mDatas.remove(item);
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                    }
                                });
                        dialog.show();
                        // Returning true consumes the long press so it does not also fire the
                        // row's click.
                        return true;
                    }
                });
            }
        };
    }

    /**
     * Shared entry point for the search button, the Enter key and the error view.
     */
    @Nullable
    @OnClick(R.id.nav_menu_text)
    public void click() {
        // The search runs 500 ms later, after the key or tap that triggered it has been handled.
        mKeyword.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty field only shows a message; no request is sent and the list is left as
                // it was.
                if (TextUtils.isEmpty(mKeyword.getText())) {
                    App.showMsg("搜索内容为空");
                    return;
                }
                // Focus moves off the field and the keyboard is hidden before the new first page
                // is requested.
                UIUtils.requestFocus(mStateLayout);
                UIUtils.hideSoftInput(mStateLayout);
                refresh(true);
            }
        }, 500);
    }
}
