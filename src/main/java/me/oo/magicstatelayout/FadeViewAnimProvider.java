/*
 * Supplies 200 ms alpha animations for switching views: show fades from transparent to opaque with
 * a decelerating curve, and hide fades out with accelerate-decelerate easing. Each call builds a
 * new Animation instance.
 */
package me.oo.magicstatelayout;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

/**
 * Description :  View打开关闭渐隐效果
 */
public class FadeViewAnimProvider implements ViewAnimProvider {

    @Override
    public Animation showAnimation() {

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(200);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    @Override
    public Animation hideAnimation() {

        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(200);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        return animation;
    }
}
