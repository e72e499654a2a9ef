/*
 * Hosts the four order tabs as a view pager with one list fragment per page, under a title bar
 * whose entries carry a text and a selected icon. initView builds the title adapter from the
 * titles and selectedIcons arrays and fills the pager with the matching fragments. It then links
 * the pager's scroll and selection events to the indicator. The last tapped tab index is kept in
 * position and carried through saved instance state.
 */
package com.obneren.jinjiadoctor.ui.user.order;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Bind;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity;

import me.oo.indicator.MagicIndicator;
import me.oo.indicator.ViewPagerHelper;
import me.oo.indicator.buildins.commonnavigator.CommonNavigator;
import me.oo.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import me.oo.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import me.oo.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import me.oo.indicator.buildins.commonnavigator.titles.ColorTransitionPagerIconTitleView;

/**
 * 我的订单
 */
public class OrderFragment extends BaseActivity {
    public final static String TAG = "com.obneren.jinjiadoctor.ui.user.order.OrderFragment";
    private static final String POSITION = "position";

    @Nullable
    @Bind(R.id.pager_indicator)
    MagicIndicator mPagerIndicator;

    @Nullable
    @Bind(R.id.pager)
    ViewPager mViewPager;

    /**
     * titles and selectedIcons are read with the same index, and both tab counts come from
     * titles.length. The arrays must therefore keep equal length, in the same order as the
     * fragments in getItem.
     */
    private final String[] titles = new String[]{"待付款", "待收货", "已完成", "全部"};
    private final int[] selectedIcons = new int[]{R.mipmap.order_paying_selected, R.mipmap.order_shou_selected, R.mipmap.order_tui_selected, R.mipmap.order_all_selected};
    /**
     * Set from a title tap, saved in onSaveInstanceState and restored in onCreate.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the bundle is null and position stays 0. On recreation it is restored
        // before setContentView.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(POSITION);
        }

        setContentView(R.layout.fragment_order);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before super so the value is inside the state the framework saves.
        outState.putInt(POSITION, position);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initView() {
        CommonNavigator commonNavigator = new CommonNavigator(getBaseContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Four titles give four title views, with index running from 0 to 3.
                return titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerIconTitleView colorTransitionPagerTitleView = new ColorTransitionPagerIconTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(ContextCompat.getColor(getBaseContext(),R.color.title_text));
                colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(getBaseContext(),R.color.colorPrimary));
                // The same index selects the icon and the text, for example index 1 pairs
                // order_shou_selected with the second title.
                colorTransitionPagerTitleView.setSelectedIconRes(selectedIcons[index]);
                colorTransitionPagerTitleView.setText(titles[index]);
                colorTransitionPagerTitleView.setTextSize(12);
                // init is called after the colors, icon, text and size are set.
                colorTransitionPagerTitleView.init();
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap moves the pager to that page and records the index in position.
                        mViewPager.setCurrentItem(index);
                        position = index;
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator is supplied, so selection shows only through the title colors and
                // icon.
                return null;
            }
        });

        commonNavigator.setAdjustMode(true);
        commonNavigator.setIndicatorOnTop(true);
        // The navigator is attached only after its adapter and modes are set.
        mPagerIndicator.setNavigator(commonNavigator);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only for pages it has no fragment for yet.
                // Index 3, or any higher value, yields OrderFourthFragment.
                return position == 0 ? new OrderFirstFragment() :
                        position == 1 ? new OrderSecondFragment() :
                                position == 2 ? new OrderThirdFragment() : new OrderFourthFragment();
            }

            @Override
            public int getCount() {
                // Uses the same count as the title bar, so tabs and pages stay one to one.
                return titles.length;
            }
        });
        // Forwards every pager callback to the indicator, so the titles follow swipes as well as
        // taps.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mPagerIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                mPagerIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mPagerIndicator.onPageScrollStateChanged(state);
            }
        });

        // Links the indicator and pager through the library's helper as well.
        ViewPagerHelper.bind(mPagerIndicator, mViewPager);
    }
}
