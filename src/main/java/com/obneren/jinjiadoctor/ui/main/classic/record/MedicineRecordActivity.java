/*
 * Shows two tabs over a ViewPager, FragmentMedicineRecordSub and FragmentMedicineRecordHome, with
 * a colored title strip and a line indicator. The position field tracks the selected tab from
 * title taps and page changes. It is saved and restored across recreation, and it decides which
 * search activity the nav menu icon opens. initView uses mViewPager and mPagerIndicator, so both
 * must be bound before it runs.
 */
package com.obneren.jinjiadoctor.ui.main.classic.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity;

import me.oo.indicator.MagicIndicator;
import me.oo.indicator.ViewPagerHelper;
import me.oo.indicator.buildins.commonnavigator.CommonNavigator;
import me.oo.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import me.oo.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import me.oo.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import me.oo.indicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import me.oo.indicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 医案界面
 */
public class MedicineRecordActivity extends BaseActivity {

    @Nullable
    @Bind(R.id.pager)
    ViewPager mViewPager;
    @Nullable
    @Bind(R.id.pager_indicator)
    MagicIndicator mPagerIndicator;
    //标题
    private final String[] titles = new String[]{"医案", "医家"};
    //tab选择位置
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // position is restored before the layout is set, so after recreation click() opens the
        // search activity for the tab saved last.
        if (savedInstanceState != null) position = savedInstanceState.getInt("position");
        setContentView(R.layout.activity_medicine_record);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The selected tab is stored under "position", the same key that onCreate reads back.
        outState.putInt("position", position);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initView() {
        CommonNavigator commonNavigator = new CommonNavigator(getBaseContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count follows titles, as the pager's getCount does, so both stay at two.
                return titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(ContextCompat.getColor(getBaseContext(), R.color.title_text));
                colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
                colorTransitionPagerTitleView.setText(titles[index]);
                colorTransitionPagerTitleView.setTextSize(20);
                // A title tap moves the pager and records the index at once; onPageSelected sets
                // the same value when the page changes.
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mViewPager.setCurrentItem(index);
                        position = index;
                    }
                });

                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setColors(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
                return indicator;
            }
        });
        // Adjust mode lets the two titles share the indicator's width.
        commonNavigator.setAdjustMode(true);
        mPagerIndicator.setNavigator(commonNavigator);

        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Index 0 gives the record list and any other index the home fragment.
                // FragmentPagerAdapter only calls getItem when it has no fragment for that index
                // yet.
                if (position == 0) {
                    return new FragmentMedicineRecordSub();
                } else {
                    return new FragmentMedicineRecordHome();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mPagerIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // The selected page is kept for click() and for saving, and is also passed on to
                // the indicator.
                MedicineRecordActivity.this.position = position;
                mPagerIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mPagerIndicator.onPageScrollStateChanged(state);
            }
        });

        ViewPagerHelper.bind(mPagerIndicator, mViewPager);
    }

    //点击搜索
    @Nullable
    @OnClick(R.id.nav_menu_icon)
    public void click() {
        // Tab 0 opens MedicineRecordSubSearchActivity and any other tab opens
        // MedicineRecordHomeSearchActivity, matching the pager's order.
        if (position == 0) {
            startActivity(new Intent(getBaseContext(), MedicineRecordSubSearchActivity.class));
        } else {
            startActivity(new Intent(getBaseContext(), MedicineRecordHomeSearchActivity.class));
        }
    }
}
