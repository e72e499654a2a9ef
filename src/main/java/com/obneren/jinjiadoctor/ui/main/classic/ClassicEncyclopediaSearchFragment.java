/*
 * Searches encyclopedia entries by the text in mKeyword and lists them as a paged list of titles.
 * Every refresh, whether first page or load-more, rewrites both the page and the keyword in mMap
 * and sends the map to the encyclopedia endpoint. Responses are parsed from encyclopediaList as on
 * the non-search screen, and a tap opens RisaEncyclopediaActivity with the entry's title and id.
 */
package com.obneren.jinjiadoctor.ui.main.classic;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.ClassicEncyclopediaBeen;
import com.obneren.jinjiadoctor.util.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClassicEncyclopediaSearchFragment extends ClassicBaseSearchFragment<ClassicEncyclopediaBeen> {

    /**
     * Holds the curpage and keywords parameters, reused and overwritten on each request.
     */
    private Map<String, String> mMap = new HashMap<>();

    public ClassicEncyclopediaSearchFragment() {
        // Seeds page "1" and an empty keyword so the map already has both keys before the first
        // refresh.
        mMap.put("curpage", String.valueOf(1));
        mMap.put("keywords", "");
    }

    @Override
    protected void initView() {
        // Only the hint is set here; the list setup is left to the base class initView.
        mKeyword.setHint("百科");
        super.initView();
    }

    @Override
    protected void refresh(final boolean isRefresh) {
        mMap.put("curpage", mAdapter.nextIndex(isRefresh));
        // The keyword is read from the field on every call, page loads included. If the text
        // changes between a refresh and a load-more, the next page is asked for with the new
        // keyword. Null and empty text both become "".
        mMap.put("keywords", TextUtils.isEmpty(mKeyword.getText()) ? "" : mKeyword.getText().toString());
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
                        // The paging numbers are stored before the list goes to
                        // RecyclerViewUtils.success. A missing field makes getAsInt throw.
                        mAdapter.setPagecount(o.get("pagecount").getAsInt());
                        mAdapter.setCurpage(o.get("curpage").getAsInt());
                        Gson gson = new Gson();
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
                        // Passes the name as title and the id as data, with no activity options.
                        ActivityCompat.startActivity(getActivity(), new Intent(getContext(), RisaEncyclopediaActivity.class)
                                .putExtra("title", item.name)
                                .putExtra("data", item.encyclopedia_id), null);
                    }
                });
            }
        };
    }

}
