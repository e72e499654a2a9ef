/*
 * Shows a paged list of help entries as expandable rows inside a state layout with empty and error
 * views. refresh fetches a page on the io scheduler, stores the page counters on the adapter and
 * hands the parsed helpList to RecyclerViewUtils; the load-more listener asks for the next page.
 * Each row's expanded or collapsed state is kept in the adapter by adapter position, so a row
 * shows the right state again after its view is recycled.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseFragment;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.HelpBeen;
import com.obneren.jinjiadoctor.ui.main.home.State;
import com.obneren.jinjiadoctor.util.RecyclerViewUtils;
import com.obneren.jinjiadoctor.widget.ItemHelpView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.OOLoadMoreListener;
import me.oo.recyclerview.OORecyclerView;
import me.oo.recyclerview.decorations.LinearDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HelpFragment extends BaseFragment {

    public static final String TAG = HelpFragment.class.getName();
    @Nullable
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    /**
     * Created with the application context and set up in the constructor, so the list, adapter and
     * loaded pages outlive each view; initView re-adds it to each new state layout.
     */
    protected OORecyclerView mRecyclerView = new OORecyclerView(App.getAppContext());
    private CommonAdapter<HelpBeen> mAdapter = new CommonAdapter<HelpBeen>
            (new ArrayList<>(), R.layout.item_help) {
        // Keyed by adapter position, not by entry; a missing key means collapsed, and so does
        // INACTIVE.
        private LinkedHashMap<Integer, State> mItemList = new LinkedHashMap<>();//记录item状态

        @Override
        public void convert(final CommonHolder holder, final HelpBeen item, int position) {
            final ItemHelpView itemView = (ItemHelpView) holder.itemView;
            itemView.setTitle(item.title);
            itemView.setContent(item.content);
            // The saved state is restored on every bind, since a recycled row view may still show
            // another entry's expansion.
            if (mItemList.containsKey(holder.getAdapterPosition()) && mItemList.get(holder.getAdapterPosition()).equals(State.ACTIVE)) {
                itemView.setContentVis(true);
                itemView.setDrawableLevel(true);
            } else {
                itemView.setContentVis(false);
                itemView.setDrawableLevel(false);
            }

            holder.setOnConvertViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An ACTIVE position becomes INACTIVE and collapses with the arrow animation;
                    // any other state becomes ACTIVE and expands. The map is updated first, so the
                    // next bind matches.
                    if (mItemList.containsKey(holder.getAdapterPosition()) && mItemList.get(holder.getAdapterPosition()).equals(State.ACTIVE)) {
                        mItemList.put(holder.getAdapterPosition(), State.INACTIVE);
                        itemView.animateArrow(false);
                        itemView.setContentVis(false);
                    } else {
                        mItemList.put(holder.getAdapterPosition(), State.ACTIVE);
                        itemView.animateArrow(true);
                        itemView.setContentVis(true);
                    }
                }
            });
        }
    };

    public HelpFragment() {
        // Spacing comes from R.dimen.margin, read through the application context because the
        // constructor runs before the fragment has its own context.
        mRecyclerView.addItemDecoration(new LinearDecoration(0,
                App.getAppContext().getResources().getDimensionPixelSize(R.dimen.margin), LinearLayoutManager.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                // Passing false marks an append, both for nextIndex and for the result handling.
                refresh(false);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // fragment_help must contain content_container; the binder looks it up as optional and
        // leaves mStateLayout null otherwise.
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView, while mStateLayout still refers to this view's state
        // layout.
        mStateLayout.recycle();
        super.onDestroyView();
    }

    @Override
    protected void initView() {
        ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无内容");
        mStateLayout.getViews().append(0, mRecyclerView);
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error view switches the layout to state 3 with animation, then
                // reloads from the start.
                mStateLayout.switchWithAnimation(3);
                refresh(true);
            }
        });
        refresh(true);
    }

    protected void refresh(final boolean isRefresh) {
        // nextIndex picks the page to request from isRefresh and the counters stored by the
        // previous onSuccess.
        Api.getIntance().getService().help(mAdapter.nextIndex(isRefresh))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // RecyclerViewUtils receives isRefresh, so it can tell a failed full load
                        // from a failed append.
                        RecyclerViewUtils.error(isRefresh, mAdapter, mStateLayout, mRecyclerView);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        // The page counters are stored before the list is applied, so nextIndex
                        // sees this page's values on the next load.
                        mAdapter.setPagecount(o.get("pagecount").getAsInt());
                        mAdapter.setCurpage(o.get("curpage").getAsInt());

                        Gson gson = new Gson();
                        // TypeToken keeps the List<HelpBeen> element type that erasure would drop,
                        // so Gson builds HelpBeen objects instead of generic maps.
                        Type listType = new TypeToken<List<HelpBeen>>() {
                        }.getType();

                        List<HelpBeen> dataList = gson.fromJson(
                                o.get("helpList"), listType);
                        RecyclerViewUtils.success(isRefresh, dataList, mAdapter,
                                mStateLayout, mRecyclerView);
                    }
                });
    }
}
