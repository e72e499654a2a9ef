/*
 * Shows one news category as a paged list with an optional banner carousel on top. newInstance
 * stores the category in the arguments, and onCreate seeds the shared query map. loadData then
 * sets up the adapter, pull-to-refresh and load-more, and triggers a refresh. Both paths go
 * through refresh, which on a pull also fetches banners; its subscriber sorts each JSON reply by
 * its "newsList" or "bannerList" key. The adapter keeps curpage and pagecount from the last list
 * reply, and the footer status is chosen from them.
 */
package com.obneren.jinjiadoctor.ui.main.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.llchyan.bannerview.BannerAdapter;
import com.llchyan.bannerview.BannerHolder;
import com.llchyan.bannerview.BannerView;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.api.ApiService;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.base.LazyFragment;
import com.obneren.jinjiadoctor.data.IndicatorBeen;
import com.obneren.jinjiadoctor.data.NewsBannerBeen;
import com.obneren.jinjiadoctor.data.NewsChildBeen;
import com.obneren.jinjiadoctor.util.ImageUtil;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.oo.magicrefresh.RefreshHandler;
import me.oo.magicrefresh.RefreshLayout;
import me.oo.magicrefresh.simple.jd.JdRefreshLayout;
import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.OOFootView;
import me.oo.recyclerview.OOLoadMoreListener;
import me.oo.recyclerview.OORecyclerView;
import me.oo.recyclerview.decorations.LinearDecoration;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewsChildFragment extends LazyFragment {

    @Bind(R.id.refresh_layout)
    JdRefreshLayout mRefreshLayout;
    @Bind(R.id.banner)
    BannerView mBannerView;
    @Bind(R.id.recycler)
    OORecyclerView mRecyclerView;

    /**
     * Created in loadData; refresh reads the next page index and the page counters from it, so
     * refresh depends on loadData having run.
     */
    private NewsChildAdapter mAdapter;
    /**
     * Query parameters shared across requests. "curpage" is rewritten on every refresh call.
     * "category_id" stays fixed and is also passed alone to the banner request.
     */
    private Map<String, String> map;

    public static NewsChildFragment newInstance(IndicatorBeen item) {
        NewsChildFragment f = new NewsChildFragment();
        Bundle args = new Bundle();
        args.putInt("category_id", item.category_id);
        args.putString("category_title", item.category_title);
        f.setArguments(args);
        return f;
    }

    /**
     * Stores only "key", so category_id later reads as 0 and category_title is absent.
     */
    public static NewsChildFragment newInstance(String title) {
        NewsChildFragment f = new NewsChildFragment();
        Bundle args = new Bundle();
        args.putString("key", title);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        map = new HashMap<>();
        map.put("curpage", "1");
        // With no category_id argument, getInt yields 0 and the map holds "0".
        map.put("category_id", String.valueOf(getArguments().getInt("category_id", 0)));
        if(savedInstanceState != null) {
            KLog.e("savedInstanceState " + hashCode());
            // Guarded because the field is only set once views are bound; when it is null, nothing
            // is stopped.
            if(mBannerView != null) {
                mBannerView.stopTurning();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_child, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        KLog.e("onResume " + hashCode());
        if(mBannerView != null) {
            // Advances the banner every 5000 ms while the fragment is resumed; onPause stops it
            // again.
            mBannerView.startTurning(5000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        KLog.e("onPause " + hashCode());
        if(mBannerView != null) {
            mBannerView.stopTurning();
        }
    }

    @Override
    protected void loadData() {
        mRecyclerView.addItemDecoration(new LinearDecoration(1));
        mRecyclerView.setAdapter(mAdapter = new NewsChildAdapter(new ArrayList<NewsChildBeen>()));
        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout frame, final View content, View header) {
                // A refresh may start only when the list cannot scroll further up and its parent
                // container is at scroll offset 0. Otherwise a pull inside scrolled content
                // scrolls instead of refreshing.
                return !content.canScrollVertically(-1) &&
                        ((ViewGroup)mRecyclerView.getParent()).getScrollY() == 0;
            }
            @Override
            public void onRefreshBegin(final RefreshLayout frame) {
                refresh(true);
            }
        });
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                refresh(false);
            }
        });
        // Runs autoRefresh through the layout's message queue 150 ms later, by which time the
        // handler and load-more listener set above are in place.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();

            }
        }, 150);
    }

    private void refresh(final boolean isRefresh) {
        // The adapter chooses the page to request from whether this is a pull or a load-more, and
        // the result overwrites "curpage" in the shared map.
        map.put("curpage", mAdapter.nextIndex(isRefresh));
        ApiService service = Api.getIntance().getService();
        Observable<JsonObject> mergeObservable;
        // On a pull, the banner and list requests run concurrently and merge into one stream.
        // onSuccess therefore runs once per reply, and an error from either one ends the stream
        // through onError.
        if(isRefresh)
            mergeObservable = Observable.merge(service.newsBanner(map.get("category_id")), service.newsList(map));
        else
            mergeObservable = service.newsList(map);

        mergeObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(getThis().<JsonObject>bindToLifecycle())
            .subscribe(new BaseResult() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // A failed pull only ends the spinner. A failed load-more keeps the footer
                    // loading if the stored counters show more pages, otherwise it shows the empty
                    // state; for example curpage 1 of pagecount 3 gives SATUS_LOADING.
                    if(isRefresh) mRefreshLayout.refreshComplete();
                    else mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() < mAdapter.getPagecount() ? OOFootView.SATUS_LOADING : OOFootView.SATUS_EMPTY);
                }

                @Override
                protected void onSuccess(JsonObject jsonObject) {
                    // Runs for every merged reply, including the banner reply.
                    if(isRefresh) mRefreshLayout.refreshComplete();

                    Gson gson = new Gson();
                    KLog.e(jsonObject);
                    // Replies are told apart by key rather than by request, so each is handled on
                    // its own in whatever order it arrives.
                    if(jsonObject.has("newsList")) {
                        List<NewsChildBeen> newsList = gson.fromJson(jsonObject.get("newsList"), new TypeToken<List<NewsChildBeen>>(){}.getType());
                        // Gson yields null when "newsList" is JSON null; the footer then shows an
                        // error and the counters stay unchanged.
                        if(newsList == null) {
                            if(mRecyclerView != null) mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_ERROR);
                        }
                        else {
                            // Both counters come from the same reply and decide whether more pages
                            // exist.
                            mAdapter.setPagecount(jsonObject.get("pagecount").getAsInt());
                            mAdapter.setCurpage(jsonObject.get("curpage").getAsInt());
                            // A pull replaces the list and hides the footer on the last page,
                            // while a load-more appends and shows the empty footer instead. For
                            // example, curpage 3 of 3 after a load-more gives SATUS_EMPTY, and
                            // curpage 1 of 3 gives SATUS_LOADING.
                            if(isRefresh) {
                                mAdapter.replace(newsList);
                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() < mAdapter.getPagecount() ? OOFootView.SATUS_LOADING : OOFootView.SATUS_DISMISS);
                            }
                            else {
                                mAdapter.addAll(newsList);
                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() < mAdapter.getPagecount() ? OOFootView.SATUS_LOADING : OOFootView.SATUS_EMPTY);
                            }
                        }
                    }
                    // Banners are processed only for pull replies, and a null or empty banner list
                    // hides the carousel.
                    if(isRefresh && jsonObject.has("bannerList")) {
                        List<NewsBannerBeen> bannerList = gson.fromJson(jsonObject.get("bannerList"), new TypeToken<List<NewsBannerBeen>>(){}.getType());
                        if(bannerList == null || bannerList.isEmpty()) {
                            mBannerView.setVisibility(View.GONE);
                        }
                        else {
                            mBannerView.setVisibility(View.VISIBLE);
                            // Places the indicator dots bottom-centered, 7 dp above the banner's
                            // lower edge.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.bottomMargin = UIUtils.dp2px(getContext(), 7);
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            // The drawable array gives the unselected and selected dot images in
                            // that order.
                            mBannerView.setAdapter(new int[]{R.drawable.ic_dot_unselected, R.drawable.ic_dot_selected}, params, false, new BannerAdapter<NewsBannerBeen>(bannerList, R.layout.item_banner) {
                                @Override
                                protected void convert(BannerHolder holder, final NewsBannerBeen item, int position) {
                                    ImageView mPicture = (ImageView) holder.getView(R.id.picture);
                                    Glide.with(mPicture.getContext())
                                            .load(ImageUtil.checkPictureUrl(item.banner_picture))
                                            .into(mPicture);
                                    holder.setOnConvertViewClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Banner taps open the article with the fragment's
                                            // category_title argument, whereas list taps use the
                                            // item's own category_title.
                                            Intent intent = new Intent(view.getContext(), NewsChildContentActivity.class);
                                            intent.putExtra("data", item.news_id);
                                            intent.putExtra("category_title", getArguments().getString("category_title"));
                                            ActivityCompat.startActivity(view.getContext(), intent, null);
                                        }
                                    });
                                }
                            });
                            mBannerView.setCanLoop(true);
                            // Starts turning with the same 5000 ms interval as onResume once the
                            // new adapter is set.
                            mBannerView.startTurning(5000);
                        }
                    }
                }

            });
    }

    /**
     * Renders one NewsChildBeen per row in item_news_child, and a tap on a row opens
     * NewsChildContentActivity with that item's news_id. The page counter methods that refresh
     * uses come from CommonAdapter.
     */
    private static class NewsChildAdapter extends CommonAdapter<NewsChildBeen> {

        NewsChildAdapter(@NonNull List<NewsChildBeen> mDatas) {
            super(mDatas, R.layout.item_news_child);
        }

        @Override
        public void convert(CommonHolder holder, final NewsChildBeen item, int pos) {
            // ImageUtil loads the item's cover value into the row's picture view.
            ImageUtil.setPicture((ImageView) holder.getView(R.id.picture), item.cover);
            holder.setText(R.id.title, item.title);
            holder.setText(R.id.category_title, item.category_title);
            holder.setText(R.id.created_time, item.created_time);
            // Both counts are numbers, so they are converted to strings for setText.
            holder.setText(R.id.collection_num, String.valueOf(item.collection_num));
            holder.setText(R.id.favor_num, String.valueOf(item.favor_num));

            holder.setOnConvertViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), NewsChildContentActivity.class);
                    intent.putExtra("data", item.news_id);
                    intent.putExtra("category_title", item.category_title);
                    ActivityCompat.startActivity(view.getContext(), intent, null);
                }
            });
        }

    }
}
