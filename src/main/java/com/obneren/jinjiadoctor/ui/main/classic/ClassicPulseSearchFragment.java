/*
 * Searches pulse entries by keyword and lists the results page by page; tapping a row opens
 * RisaPulseActivity for that entry. refresh() checks the keyword, writes the page and keyword into
 * the shared mMap, and calls the pulse endpoint off the main thread. Results are parsed and handed
 * to RecyclerViewUtils together with isRefresh, which decides whether the list is replaced or
 * extended, and errors take the same route.
 */
package com.obneren.jinjiadoctor.ui.main.classic;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.ClassicPulseBeen;
import com.obneren.jinjiadoctor.util.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClassicPulseSearchFragment extends ClassicBaseSearchFragment<ClassicPulseBeen> {
    public static final String TAG = ClassicPulseSearchFragment.class.getName();

    /**
     * Request parameters reused for every call; each refresh overwrites curpage and keywords
     * before sending.
     */
    private Map<String, String> mMap;

    /**
     * Seeds page 1 and an empty keyword, so the map holds both keys from the start.
     */
    public ClassicPulseSearchFragment() {
        mMap = new HashMap<>();
        mMap.put("curpage", String.valueOf(1));
        mMap.put("keywords", "");
    }

    @Override
    protected void initView() {
        mKeyword.setHint("脉象");
        super.initView();
    }

    @Override
    protected void refresh(final boolean isRefresh) {
        // An empty keyword shows a prompt and sends no request, which leaves the list and the
        // paging state unchanged.
        if (TextUtils.isEmpty(mKeyword.getText())) {
            App.showMsg("请输入搜索内容");
            return;
        }
        // The adapter's nextIndex supplies the page to request, depending on whether this is a
        // refresh or a load of the following page.
        mMap.put("curpage", mAdapter.nextIndex(isRefresh));
        mMap.put("keywords", TextUtils.isEmpty(mKeyword.getText()) ? "" : mKeyword.getText().toString());
        // The request runs on the io scheduler and its result is delivered on the main thread.
        // bindToLifecycle ends the subscription with the fragment's lifecycle, so results that
        // arrive late do not touch its views.
        Api.getIntance().getService()
                .pulse(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        RecyclerViewUtils.error(isRefresh, mAdapter, mStateLayout, mRecyclerView);
                    }

                    @Override
                    protected void onSuccess(JsonObject data) {
                        // The server's pagecount and curpage are stored on the adapter. Both keys
                        // must be present, because JsonObject.get returns null for a missing key.
                        mAdapter.setPagecount(data.get("pagecount").getAsInt());
                        mAdapter.setCurpage(data.get("curpage").getAsInt());
                        Gson gson = new Gson();
                        // A TypeToken keeps the full List<ClassicPulseBeen> type past erasure, so
                        // Gson builds ClassicPulseBeen elements and not maps.
                        List<ClassicPulseBeen> dataList = gson.fromJson(data.get("pulseList"), new TypeToken<List<ClassicPulseBeen>>() {
                        }.getType());
                        RecyclerViewUtils.success(isRefresh, dataList, mAdapter, mStateLayout, mRecyclerView);
                    }
                });
    }

    @Override
    protected CommonAdapter<ClassicPulseBeen> getAdapter() {
        // Starts with an empty list; search results are passed in later through RecyclerViewUtils.
        return new CommonAdapter<ClassicPulseBeen>(new ArrayList<ClassicPulseBeen>(), R.layout.item_classic_item) {
            @Override
            public void convert(CommonHolder holder, final ClassicPulseBeen item, int position) {
                holder.setText(R.id.title, item.getName());
                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the detail screen with the row's name as "title" and its pulse id
                        // as "data"; no transition options are passed.
                        ActivityCompat.startActivity(getActivity(), new Intent(getContext(), RisaPulseActivity.class)
                                        .putExtra("title", item.getName())
                                        .putExtra("data", item.getPulse_id())
                                , null);
                    }
                });

            }
        };
    }

}
