/*
 * Searches books by the text typed in mKeyword and lists the matches as a paged vertical list of
 * titles, using the same book endpoint as the grid. refresh fixes the query when a first page is
 * loaded and sends it with the adapter's page index. Responses are handled as in the grid: the
 * paging numbers go on the adapter, bookList is parsed into beans and handed to
 * RecyclerViewUtils.success, and errors go to RecyclerViewUtils.error. Tapping a row opens
 * BookInfoActivity with the book's id.
 */
package com.obneren.jinjiadoctor.ui.main.classic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.ClassicBookBeen;
import com.obneren.jinjiadoctor.ui.main.classic.book.BookInfoActivity;
import com.obneren.jinjiadoctor.util.RecyclerViewUtils;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.decorations.LinearDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClassicBookSearchFragment extends ClassicBaseSearchFragment<ClassicBookBeen> {

    private int mWidth;
    private int mHeight;
    /**
     * The query behind the rows now shown. It starts as "", so a load-more before any refresh is
     * sent unfiltered.
     */
    private String mQuery = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int screenWidth = UIUtils.getScreenWidth(getContext());
        mWidth = (screenWidth - UIUtils.dp2px(getContext(), 16 * 4)) / 3;
        mHeight = mWidth * 4 / 3;
    }

    @Override
    protected void initView() {
        mKeyword.setHint("搜医书");
        // Rows are stacked vertically with a divider decoration between them, unlike the
        // three-column grid of the non-search book screen.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.addItemDecoration(new LinearDecoration(LinearLayoutManager.VERTICAL));
        super.initView();
    }

    @Override
    protected void refresh(final boolean isRefresh) {
        // TextUtils.isEmpty covers both null and "". In either case "" is sent, which gives the
        // same result as the unfiltered book list. The text is read only on refresh, so later
        // pages keep the filter of the query that loaded the first page.
        if (isRefresh) {
            mQuery = TextUtils.isEmpty(mKeyword.getText()) ? "" : mKeyword.getText().toString();
        }
        // Each request pairs the adapter's page index with the remembered query, not the current
        // text. Threading and lifecycle binding are the same as in the grid screen.
        Api.getIntance().getService().book(mAdapter.nextIndex(isRefresh), mQuery)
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
                        // Paging numbers are stored before the list is passed on, the same order
                        // as in the grid. A missing pagecount or curpage field makes getAsInt
                        // throw inside onSuccess.
                        mAdapter.setPagecount(o.get("pagecount").getAsInt());
                        mAdapter.setCurpage(o.get("curpage").getAsInt());
                        Gson gson = new Gson();
                        // The TypeToken keeps the List<ClassicBookBeen> element type through
                        // erasure, so Gson creates beans rather than maps.
                        List<ClassicBookBeen> dataList = gson.fromJson(o.get("bookList"),
                                new TypeToken<List<ClassicBookBeen>>() {
                                }.getType());
                        RecyclerViewUtils.success(isRefresh, dataList, mAdapter, mStateLayout, mRecyclerView);
                    }
                });
    }

    @Override
    protected CommonAdapter<ClassicBookBeen> getAdapter() {
        // Uses the plain item layout, which only gets a title here. No cover is bound, so the
        // picture size fields play no part in this adapter.
        return new CommonAdapter<ClassicBookBeen>(new ArrayList<ClassicBookBeen>(), R.layout.item_classic_item) {

            @Override
            public void convert(CommonHolder holder, final ClassicBookBeen item, int position) {
                holder.setText(R.id.title, item.name);
                // The listener is set again on each bind and captures the final item, so recycled
                // rows open the book they now display.
                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getContext(), BookInfoActivity.class)
                                .putExtra("data", item.book_id));
                    }
                });
            }
        };
    }

}
