/*
 * Lists encyclopedia entries as a paged vertical list of titles. The query parameters live in mMap
 * and are sent to the encyclopedia endpoint; the constructor seeds the page and each refresh
 * overwrites it with the adapter's nextIndex. On success the paging numbers go on the adapter and
 * encyclopediaList is parsed into ClassicEncyclopediaBeen objects for RecyclerViewUtils.success;
 * on error RecyclerViewUtils.error runs. A tap opens RisaEncyclopediaActivity with the entry's
 * name and id, and getNextFragment supplies the encyclopedia search screen.
 */
package com.obneren.jinjiadoctor.ui.main.classic;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseFragment;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.ClassicEncyclopediaBeen;
import com.obneren.jinjiadoctor.util.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.decorations.LinearDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClassicEncyclopediaFragment extends ClassicBaseItemFragment<ClassicEncyclopediaBeen> {

    public static final String TAG = "com.obneren.jinjiadoctor.ui.main.classic.ClassicEncyclopediaFragment";

    /**
     * Request parameters kept for the fragment's lifetime and reused on every call. Here it only
     * ever holds curpage; there is no keywords entry, unlike the search screen.
     */
    private Map<String, String> mMap = new HashMap<>();

    public ClassicEncyclopediaFragment() {
        // Puts page "1" in the map from the start; refresh replaces it before each request anyway.
        mMap.put("curpage", String.valueOf(1));
    }

    @Override
    protected void initView() {
        mTitle.setText("百科");
        // Only a vertical divider is added here; no layout manager or padding is set in this
        // override.
        mRecyclerView.addItemDecoration(new LinearDecoration(LinearLayoutManager.VERTICAL));
        super.initView();
    }

    @Override
    protected void refresh(final boolean isRefresh) {
        // nextIndex returns the page as a String, because the value goes straight into the
        // String-to-String parameter map.
        mMap.put("curpage", mAdapter.nextIndex(isRefresh));
        Api.getIntance().getService().encyclopedia(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        RecyclerViewUtils.error(isRefresh, mAdapter, mStateLayout, mRecyclerView);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        // Stores the paging state before handing the list on. If a field is
                        // missing, get returns null and getAsInt throws.
                        mAdapter.setPagecount(o.get("pagecount").getAsInt());
                        mAdapter.setCurpage(o.get("curpage").getAsInt());
                        Gson gson = new Gson();
                        // The list comes from encyclopediaList, not bookList. The TypeToken keeps
                        // the element type through erasure.
                        List<ClassicEncyclopediaBeen> dataList = gson.fromJson(o.get("encyclopediaList"),
                                new TypeToken<List<ClassicEncyclopediaBeen>>() {
                                }.getType());
                        RecyclerViewUtils.success(isRefresh, dataList, mAdapter, mStateLayout, mRecyclerView);
                    }
                });
    }

    @Override
    protected CommonAdapter<ClassicEncyclopediaBeen> getAdapter() {
        return new CommonAdapter<ClassicEncyclopediaBeen>(new ArrayList<ClassicEncyclopediaBeen>(),
                R.layout.item_classic_item) {

            @Override
            public void convert(CommonHolder holder, final ClassicEncyclopediaBeen item, int position) {
                holder.setText(R.id.title, item.name);
                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null options bundle starts the activity with no transition options.
                        // The name is sent as title next to the id in data, so the target receives
                        // both.
                        ActivityCompat.startActivity(getActivity(), new Intent(getContext(), RisaEncyclopediaActivity.class)
                                .putExtra("title", item.name)
                                .putExtra("data", item.encyclopedia_id), null);
                    }
                });
            }
        };
    }

    @Override
    protected BaseFragment getNextFragment() {
        return new ClassicEncyclopediaSearchFragment();
    }

}
