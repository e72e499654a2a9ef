/*
 * Shows news as one pager page per category, with a tab strip above the pager. initView attaches
 * an initially empty FragmentPagerAdapter and the indicator to the ViewPager, then loadCategories
 * fetches the category list. On success the shared mCategories list is replaced, the pager adapter
 * is notified, and showTabs builds the tab strip from the same list. Because the pager adapter and
 * the tab adapter both read mCategories, the page count and the tab count stay equal and each tab
 * index matches a page index. The search box opens NewsSearchActivity.
 */
package com.obneren.jinjiadoctor.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseFragment;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.IndicatorBeen;
import com.obneren.jinjiadoctor.ui.main.news.NewsChildFragment;
import com.obneren.jinjiadoctor.ui.main.news.NewsSearchActivity;

import java.util.ArrayList;
import java.util.List;

import me.oo.indicator.MagicIndicator;
import me.oo.indicator.ViewPagerHelper;
import me.oo.indicator.buildins.commonnavigator.CommonNavigator;
import me.oo.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import me.oo.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import me.oo.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import me.oo.indicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import me.oo.indicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 资讯：分类标签（news/category）下每个分类一页文章列表，顶部搜索框打开资讯搜索
 */
public class NewsFragment extends BaseFragment {

    private MagicIndicator mPagerIndicator;
    private ViewPager mViewPager;
    /**
     * Single source for both pages and tabs. It starts empty, so the pager has no pages until the
     * category request succeeds. It is final, so its contents are replaced in place and both
     * adapters keep reading the same list object.
     */
    private final List<IndicatorBeen> mCategories = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    protected void initView() {
        View root = getView();
        ((TextView) root.findViewById(R.id.title)).setText(getResources().getStringArray(R.array.main_titles)[2]);
        mPagerIndicator = (MagicIndicator) root.findViewById(R.id.pager_indicator);
        mViewPager = (ViewPager) root.findViewById(R.id.pager);
        root.findViewById(R.id.news_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), NewsSearchActivity.class));
            }
        });
        // The page count follows mCategories.size(), and each page receives its category through
        // NewsChildFragment.newInstance. While the list is still empty, getCount returns 0 and the
        // pager stays blank.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return NewsChildFragment.newInstance(mCategories.get(position));
            }

            @Override
            public int getCount() {
                return mCategories.size();
            }
        });
        // Binding registers page changes with the indicator before any navigator exists. Once
        // showTabs attaches a navigator to the same indicator, swipes start moving the tab
        // highlight.
        ViewPagerHelper.bind(mPagerIndicator, mViewPager);
        loadCategories();
    }

    private void loadCategories() {
        // The request runs on the io scheduler and delivers its result on the main thread, where
        // views may be touched. bindToLifecycle ties the subscription to this fragment's
        // lifecycle.
        Api.getIntance().getService()
                .newsCategory()
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject o) {
                        // categoryList is read as a JSON array of IndicatorBeen through a
                        // TypeToken, because a generic List type cannot be passed as a plain
                        // class.
                        List<IndicatorBeen> categories = new Gson().fromJson(o.get("categoryList"), new TypeToken<List<IndicatorBeen>>() {
                        }.getType());
                        // Clearing and then calling addAll replaces the contents in place.
                        // notifyDataSetChanged must follow so the pager re-reads getCount, and
                        // only then does showTabs rebuild the tabs from the updated list.
                        mCategories.clear();
                        mCategories.addAll(categories);
                        mViewPager.getAdapter().notifyDataSetChanged();
                        showTabs();
                    }
                });
    }

    /**
     * Builds a new CommonNavigator on every call, so each successful load replaces the whole tab
     * strip. Titles come from category_title, and tapping tab index n moves the pager to page n,
     * which holds because tabs and pages are both indexed over mCategories.
     */
    private void showTabs() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mCategories.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setNormalColor(ContextCompat.getColor(context, R.color.title_text));
                titleView.setSelectedColor(ContextCompat.getColor(context, R.color.colorPrimary));
                titleView.setText(mCategories.get(index).category_title);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                linePagerIndicator.setColors(ContextCompat.getColor(context, R.color.colorPrimary));
                return linePagerIndicator;
            }
        });
        // Four or fewer categories turn on the navigator's adjust mode, which spreads the titles
        // across the width. For example, 3 categories give true, while 5 give false and keep the
        // default layout.
        commonNavigator.setAdjustMode(mCategories.size() <= 4);
        mPagerIndicator.setNavigator(commonNavigator);
        // Syncs the new navigator with the page already showing. This matters when categories
        // reload while the pager is past page 0.
        mPagerIndicator.onPageSelected(mViewPager.getCurrentItem());
    }
}
