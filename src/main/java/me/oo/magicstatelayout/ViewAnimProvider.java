package me.oo.magicstatelayout;

import android.view.animation.Animation;

/**
 * Description : ViewAnimProvider
 */
public interface ViewAnimProvider {
    /**
     * 显示动画
     */
    Animation showAnimation();

    /**
     * 隐藏动画
     */
    Animation hideAnimation();
}
