package me.oo.indicator;

import android.support.v4.view.ViewPager;

/**
 * 把 ViewPager 和 MagicIndicator 连在一起
 */
public class ViewPagerHelper {

    private ViewPagerHelper() {
    }

    /**
     * 页面的滑动和切换都转给指示器，并先同步当前页
     */
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
