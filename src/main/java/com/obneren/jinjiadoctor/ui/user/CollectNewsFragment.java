/*
 * Shows the user's paged list of collected news in a recycler view held inside a state layout that
 * has empty and error views. refresh fetches a page on the io scheduler; the adapter keeps the
 * page count and current page, and RecyclerViewUtils applies each result or failure to the adapter
 * and layout. The load-more listener asks for the next page. Tapping a row opens the article, and
 * long-pressing asks whether to remove it from the collection, dropping the row once the server
 * accepts. initView needs the bound state layout, since it adds the list to it and starts the
 * first load.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.obneren.jinjiadoctor.data.NewsChildBeen;
import com.obneren.jinjiadoctor.ui.dialog.RemindDialog;
import com.obneren.jinjiadoctor.ui.main.news.NewsChildContentActivity;
import com.obneren.jinjiadoctor.util.ImageUtil;
import com.obneren.jinjiadoctor.util.RecyclerViewUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.OOLoadMoreListener;
import me.oo.recyclerview.OORecyclerView;
import me.oo.recyclerview.decorations.LinearDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CollectNewsFragment extends BaseFragment {

    public static final String TAG = CollectNewsFragment.class.getName();
    @Nullable
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    /**
     * Created with the application context and set up in the constructor, so the list, adapter and
     * loaded pages persist across view recreation; initView attaches it to each new state layout.
     */
    protected OORecyclerView mRecyclerView = new OORecyclerView(App.getAppContext());
    private CommonAdapter<NewsChildBeen> mAdapter = new CommonAdapter<NewsChildBeen>
            (new ArrayList<>(), R.layout.item_collect_news) {
        @Override
        public void convert(final CommonHolder holder, final NewsChildBeen item, int position) {
            ImageUtil.setPicture((ImageView) holder.getView(R.id.picture), item.cover);
            holder.setText(R.id.title, item.title);
            holder.setText(R.id.category_title, item.category_title);
            holder.setText(R.id.created_time, item.created_time);
            holder.setText(R.id.collection_num, String.valueOf(item.collection_num));
            holder.setText(R.id.favor_num, String.valueOf(item.favor_num));
            holder.setOnConvertViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the article screen, passing the news_id under the "data" extra.
                    Intent intent = new Intent(v.getContext(), NewsChildContentActivity.class);
                    intent.putExtra("data", item.news_id);

                    ActivityCompat.startActivity(getActivity(), intent, null);
                }
            });
            holder.setOnConvertViewLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Only onSubmit is handled, so dismissing the dialog any other way sends
                    // nothing.
                    RemindDialog dialog = RemindDialog.newInstance("温馨提示", "需要取消收藏该资讯吗？", "取消", "确定");
                    dialog.setListener(new RemindDialog.RemindingListener() {
                        @Override
                        public void onSubmit() {
                            Api.getIntance().getService().deleteCollection(item.news_id).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(getThis().<JsonObject>bindToLifecycle())
                                    .subscribe(new BaseResult() {
                                        @Override
                                        protected void onSuccess(JsonObject o) {
                                            // Runs only after the server accepts the delete;
                                            // remove drops the first entry equal to this bean,
                                            // then the whole list is redrawn.
                                            mDatas.remove(item);
                                            notifyDataSetChanged();
                                        }

                                    });
                        }
                    });
                    dialog.show(getChildFragmentManager(), "RemindDialog");
                    // Returning true consumes the long press, so it does not also fire the click
                    // listener.
                    return true;
                }
            });
        }
    };

    public CollectNewsFragment() {
        // The vertical divider decoration and linear layout are set up once here rather than each
        // time a view is created.
        mRecyclerView.addItemDecoration(new LinearDecoration(LinearLayoutManager.VERTICAL));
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
        // The layout must hold content_container, which the binder looks up as optional.
        return inflater.inflate(R.layout.view_simplestatelayout, container, false);
    }

    @Override
    public void onDestroyView() {
        // Recycled before super.onDestroyView, while mStateLayout still refers to this view's
        // layout.
        mStateLayout.recycle();
        super.onDestroyView();
    }

    @Override
    protected void initView() {
        TextView emptyTextView = (TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView);
        emptyTextView.setText("暂无内容");
        // Registers the shared recycler view as view 0 of the state layout.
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

    /**
     * isRefresh goes to nextIndex, which picks the page index sent to the server using the
     * counters saved by the last onSuccess. It goes again to RecyclerViewUtils, which uses it to
     * decide how to apply the result.
     */
    protected void refresh(final boolean isRefresh) {
        // Work runs on the io scheduler and results come back on the main thread, because onSuccess and
        // onError touch the adapter and views.
        Api.getIntance().getService().getCollectionList(mAdapter.nextIndex(isRefresh))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Hands the failure to RecyclerViewUtils along with isRefresh, so a failed
                        // first load and a failed append are told apart.
                        RecyclerViewUtils.error(isRefresh, mAdapter, mStateLayout, mRecyclerView);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        // The counters come from the reply's pagecount and curpage; a reply
                        // missing either field throws here.
                        mAdapter.setPagecount(o.get("pagecount").getAsInt());
                        mAdapter.setCurpage(o.get("curpage").getAsInt());

                        Gson gson = new Gson();
                        // TypeToken keeps the NewsChildBeen element type through erasure, so Gson
                        // builds beans instead of generic maps.
                        Type listType = new TypeToken<List<NewsChildBeen>>() {
                        }.getType();

                        List<NewsChildBeen> dataList = gson.fromJson(
                                o.get("collectionList"), listType);
                        RecyclerViewUtils.success(isRefresh, dataList, mAdapter,
                                mStateLayout, mRecyclerView);

                    }
                });
    }
}
