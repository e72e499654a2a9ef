package me.oo.indicator.buildins.commonnavigator.abs;

/**
 * 导航栏中的一个标题，随页面滑动改变选中程度
 */
public interface IPagerTitleView {

    /**
     * @param fraction 选中程度，0 为未选中，1 为完全选中，滑动中介于两者之间
     */
    void setSelectedFraction(float fraction);

    /**
     * 内容（文字或图标）的宽度，供指示器按内容宽度绘制
     */
    int getContentWidth();
}
