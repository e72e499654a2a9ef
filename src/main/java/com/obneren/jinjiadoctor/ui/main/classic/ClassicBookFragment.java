/*
 * Shows books as a paged three-column grid of covers and names, loaded from the book endpoint with
 * an empty keyword. onCreate sizes each cover from the screen width, and initView sets up the
 * grid, its padding and its spacing before the base class initView runs. refresh asks for the page
 * chosen by the adapter's nextIndex. On success it stores the paging numbers on the adapter,
 * parses bookList into ClassicBookBeen objects and passes them to RecyclerViewUtils.success; on
 * error it calls RecyclerViewUtils.error. Tapping a cell opens BookInfoActivity, and
 * getNextFragment supplies the book search fragment.
 */
package com.obneren.jinjiadoctor.ui.main.classic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseFragment;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.ClassicBookBeen;
import com.obneren.jinjiadoctor.ui.main.classic.book.BookInfoActivity;
import com.obneren.jinjiadoctor.util.ImageUtil;
import com.obneren.jinjiadoctor.util.RecyclerViewUtils;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.decorations.GridDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClassicBookFragment extends ClassicBaseItemFragment<ClassicBookBeen> {

    public static final String TAG = "com.obneren.jinjiadoctor.ui.main.classic.ClassicBookFragment";

    private int mWidth;
    private int mHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int screenWidth = UIUtils.getScreenWidth(getContext());
        // Subtracts four 16dp gaps from the screen width and splits the rest over three columns;
        // integer division drops any remainder. Example: a 1080px screen at density 3 loses 192px,
        // so (1080 - 192) / 3 = 296px per cover, and the height is 296 * 4 / 3 = 394px (1184 / 3
        // truncated), a 3:4 portrait box.
        mWidth = (screenWidth - UIUtils.dp2px(getContext(), 16 * 4)) / 3;
        mHeight = mWidth * 4 / 3;
    }

    @Override
    protected void initView() {
        mTitle.setText("医书");
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Only the left and top sides get padding; together with the decoration's 16dp spacing
        // these are the gaps that onCreate reserved. Turning off clip-to-padding lets rows scroll
        // through the top padding instead of being cut at its edge.
        mRecyclerView.setPadding(UIUtils.dp2px(getContext(), 16), UIUtils.dp2px(getContext(), 16), 0, 0);
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.addItemDecoration(new GridDecoration(UIUtils.dp2px(getContext(), 16), 0));
        super.initView();
    }

    @Override
    protected void refresh(final boolean isRefresh) {
        // The empty second argument asks for the book list without a keyword filter. Work runs on
        // the io scheduler and results arrive on the main thread. bindToLifecycle ends the
        // subscription along with the fragment, so the callbacks do not touch views of a fragment
        // that is already gone.
        Api.getIntance().getService().book(mAdapter.nextIndex(isRefresh), "")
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
                        // The page count and current page are stored before the list is handed to
                        // RecyclerViewUtils.success, so the adapter's paging state is current when
                        // that runs. If either field is absent, get returns null and getAsInt
                        // throws inside onSuccess.
                        mAdapter.setPagecount(o.get("pagecount").getAsInt());
                        mAdapter.setCurpage(o.get("curpage").getAsInt());
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic type
                        // List<ClassicBookBeen>, which erasure would otherwise lose, so Gson
                        // builds real bean objects and not maps.
                        List<ClassicBookBeen> dataList = gson.fromJson(o.get("bookList"),
                                new TypeToken<List<ClassicBookBeen>>() {
                                }.getType());
                        RecyclerViewUtils.success(isRefresh, dataList, mAdapter, mStateLayout, mRecyclerView);
                    }
                });
    }

    @Override
    protected CommonAdapter<ClassicBookBeen> getAdapter() {
        return new CommonAdapter<ClassicBookBeen>(new ArrayList<ClassicBookBeen>(), R.layout.item_classic_book) {

            @Override
            public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Runs once for each new holder, not on each bind. Every picture view gets the
                // fixed width and height from onCreate, so covers line up in the grid whatever the
                // source image size.
                CommonHolder holder = super.onCreateViewHolder(parent, viewType);
                ViewGroup.LayoutParams params = holder.getView(R.id.picture).getLayoutParams();
                params.width = mWidth;
                params.height = mHeight;
                return holder;
            }

            @Override
            public void convert(CommonHolder holder, final ClassicBookBeen item, int position) {
                ImageUtil.setPicture((ImageView) holder.getView(R.id.picture), item.cover);
                holder.setText(R.id.title, item.name);
                // The listener is set again on every bind and captures the final item, so a
                // recycled view always opens the book it is showing now.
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

    @Override
    protected BaseFragment getNextFragment() {
        return new ClassicBookSearchFragment();
    }

}
