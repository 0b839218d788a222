package nt.cleanmydevice.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * View animations shared by the screens.
 */
public class AniUtils {

    /**
     * Scales the view about its centre from (startX, startY) to (endX, endY) over half a second
     * and keeps the end scale.
     */
    public static void scaleView(View view, float startX, float endX, float startY, float endY) {
        Animation animation = new ScaleAnimation(startX, endX, startY, endY,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // setFillAfter keeps the end scale once the animation ends; without it the view snaps back
        // to its laid-out size.
        animation.setFillAfter(true);
        animation.setDuration(500);
        view.startAnimation(animation);
    }
}
