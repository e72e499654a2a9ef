/*
 * Lets the navigator feed an indicator the title geometry after each layout, and every scroll
 * update, including replays after layout and selection.
 */
package me.oo.indicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * 画在标题下（或上）的指示器，跟随页面滑动
 */
public interface IPagerIndicator {

    /**
     * 标题排好后调用
     *
     * @param titleBounds  每个标题在导航栏中的位置
     * @param contentBounds 每个标题内容（文字）的位置
     */
    void onTitlesLaidOut(List<Rect> titleBounds, List<Rect> contentBounds);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
