package com.callario.cooktasty.other;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.view.View;

public class Utils {

    /**
     * Animates the view's background colour from one colour to the other.
     */
    public static void animateViewColor(View v, int startColor, int endColor) {
        ObjectAnimator animator = ObjectAnimator.ofObject(v, "backgroundColor", new ArgbEvaluator(), startColor, endColor);
        animator.setDuration(300);
        animator.start();
    }
}
