/*
 * Searches tongue entries by keyword and shows the results in pages; tapping a row opens
 * RisaTongueActivity for that entry. Each refresh() validates the keyword, stores the page and
 * keyword in the shared mMap and calls the tongue endpoint on a background thread. The parsed
 * list, or the error, is handed to RecyclerViewUtils with isRefresh, which tells it whether to
 * reset the list or append to it.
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
import com.obneren.jinjiadoctor.data.ClassicTongueBeen;
import com.obneren.jinjiadoctor.util.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClassicTongueSearchFragment extends ClassicBaseSearchFragment<ClassicTongueBeen> {


    public static final String TAG = ClassicTongueSearchFragment.class.getName();

    /**
     * Parameters sent with every request; curpage and keywords are overwritten on each refresh.
     */
    private Map<String, String> mMap;

    /**
     * Starts at page 1 with an empty keyword, so both keys exist before the first request.
     */
    public ClassicTongueSearchFragment() {
        mMap = new HashMap<>();
        mMap.put("curpage", String.valueOf(1));
        mMap.put("keywords", "");
    }

    @Override
    protected void initView() {
        mKeyword.setHint("搜舌象");
        super.initView();
    }

    @Override
    protected void refresh(final boolean isRefresh) {
        // With no keyword a prompt is shown and no request is made, so the current list and paging
        // stay as they were.
        if (TextUtils.isEmpty(mKeyword.getText())) {
            App.showMsg("请输入搜索内容");
            return;
        }
        // nextIndex on the adapter gives the page to ask for, based on whether this call refreshes
        // the list or loads further.
        mMap.put("curpage", mAdapter.nextIndex(isRefresh));
        mMap.put("keywords", TextUtils.isEmpty(mKeyword.getText()) ? "" : mKeyword.getText().toString());
        // The network call runs on the io scheduler and its callbacks run on the main thread.
        // bindToLifecycle stops the subscription when the fragment's lifecycle ends, so a late
        // reply does not update views that are gone.
        Api.getIntance().getService()
                .tongue(mMap)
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
                        // The paging totals from the server go onto the adapter. The response must
                        // carry both keys, since JsonObject.get yields null when one is absent.
                        mAdapter.setPagecount(data.get("pagecount").getAsInt());
                        mAdapter.setCurpage(data.get("curpage").getAsInt());
                        Gson gson = new Gson();
                        // The TypeToken carries the generic element type that erasure would lose,
                        // so each element becomes a ClassicTongueBeen.
                        List<ClassicTongueBeen> dataList = gson.fromJson(data.get("tongueList"), new TypeToken<List<ClassicTongueBeen>>() {
                        }.getType());
                        RecyclerViewUtils.success(isRefresh, dataList, mAdapter, mStateLayout, mRecyclerView);
                    }
                });
    }

    @Override
    protected CommonAdapter<ClassicTongueBeen> getAdapter() {
        // Begins empty; results reach it later through RecyclerViewUtils.
        return new CommonAdapter<ClassicTongueBeen>(new ArrayList<ClassicTongueBeen>(), R.layout.item_classic_item) {
            @Override
            public void convert(CommonHolder holder, final ClassicTongueBeen item, int position) {
                holder.setText(R.id.title, item.getName());
                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the tongue detail screen, passing the row's name as "title" and
                        // its tongue id as "data", with no transition options.
                        ActivityCompat.startActivity(getActivity(), new Intent(getContext(), RisaTongueActivity.class)
                                        .putExtra("title", item.getName())
                                        .putExtra("data", item.getTongue_id())
                                , null);
                    }
                });

            }
        };
    }


}
