/*
 * Hosts a two-page ViewPager with a tab-style MagicIndicator and tracks the selected page in
 * position, so the menu icon opens the matching search screen. initView builds a CommonNavigator
 * whose titles come from titles and whose taps move the pager, gives the pager its fragments, and
 * keeps the indicator in step with page changes. position is saved in onSaveInstanceState and read
 * back in onCreate. It is updated both by title taps and by onPageSelected.
 */
package com.obneren.jinjiadoctor.ui.main.classic.diet;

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

public class DietActivity extends BaseActivity {

    private static final String POSITION = "position";
    @Bind(R.id.pager_indicator)
    @Nullable
    MagicIndicator mPagerIndicator;
    @Bind(R.id.pager)
    @Nullable
    ViewPager mViewPager;
    /**
     * Index of the current page, 0 or 1; click() reads it to choose the search screen.
     */
    private int position;

    /**
     * Its length sets the page count for both the navigator and the pager adapter, so titles and
     * fragments stay equal in number.
     */
    private final String[] titles = {"食材", "药膳"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before setContentView; on a first launch it keeps its default of 0.
        if (null != savedInstanceState)
            position = savedInstanceState.getInt(POSITION);
        setContentView(R.layout.activity_diet);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under POSITION so that onCreate can read it back after recreation.
        outState.putInt(POSITION, position);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initView() {
        CommonNavigator commonNavigator = new CommonNavigator(getBaseContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(ContextCompat.getColor(getBaseContext(), R.color.title_text));
                colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
                // index is final so the click listener below can capture it; each title tap jumps
                // the pager to its own page.
                colorTransitionPagerTitleView.setText(titles[index]);
                colorTransitionPagerTitleView.setTextSize(20.0F);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mViewPager.setCurrentItem(index);
                        // Set here too, so position follows the tapped tab directly and not only
                        // through onPageSelected.
                        position = index;
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(1);
                linePagerIndicator.setColors(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
                return linePagerIndicator;
            }
        });
        commonNavigator.setAdjustMode(true);

        mPagerIndicator.setNavigator(commonNavigator);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 gives a DietFragment and any other position an IngredientFragment;
                // with two titles, those are pages 0 and 1.
                return position == 0 ? new DietFragment() : new IngredientFragment();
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
                mPagerIndicator.onPageSelected(position);
                // Qualified with DietActivity.this because the parameter shadows the field; a
                // swipe to page 1 stores 1 here.
                DietActivity.this.position = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mPagerIndicator.onPageScrollStateChanged(state);
            }
        });
        ViewPagerHelper.bind(mPagerIndicator, mViewPager);
    }

    @OnClick(R.id.nav_menu_icon)
    @Nullable
    public void click() {
        // Page 0 opens DietSearchActivity and any other page opens IngredientSearchActivity. For
        // example, after a swipe to page 1, onPageSelected has set position to 1, so the
        // ingredient search opens.
        if (position == 0)
            startActivity(new Intent(getBaseContext(), DietSearchActivity.class));
        else
            startActivity(new Intent(getBaseContext(), IngredientSearchActivity.class));
    }
}
