/*
 * Supplies a navigator's title views and its indicator; each build asks it for the count, every
 * title and the indicator.
 */
package me.oo.indicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * 为 CommonNavigator 提供标题和指示器
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    /**
     * @return 指示器，返回 null 时不画指示器
     */
    public abstract IPagerIndicator getIndicator(Context context);
}
