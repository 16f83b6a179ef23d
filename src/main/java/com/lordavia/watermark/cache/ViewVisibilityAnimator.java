/*
 * Shows or hides a view with one of five enter/exit animation pairs chosen by an integer type. The
 * target state and the type are set in the constructor. animate loads the matching animation,
 * changes the view's visibility at the right moment, and then tells an optional listener the
 * resulting state. Use the three-argument constructor before calling animate, since the empty one
 * leaves the view null.
 */
package com.lordavia.watermark.cache;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lordavia.watermark.R;

public class ViewVisibilityAnimator {

    Context context;
    View view;
    boolean visible;
    private VisibilityListener listener;
    int animationType = 0;


    public ViewVisibilityAnimator() {
    }

    public ViewVisibilityAnimator(View view, boolean visible, int type) {
        this.view = view;
        this.visible = visible;
        this.context = view.getContext();
        this.animationType = type;
    }

    /**
     * Types 0 to 4 pick top slide, bottom slide, center pop, fade and right slide. The visible
     * flag picks the in or out variant of the pair, and any other type returns 0.
     */
    int getAnimationResId() {
        if (animationType == 0) {
            return visible ? R.anim.slide_in_from_top : R.anim.slide_out_to_top;
        } else if (animationType == 1) {
            return visible ? R.anim.slide_in_from_bottom : R.anim.slide_out_to_bottom;
        } else if (animationType == 2) {
            return visible ? R.anim.fade_pop_in_from_center : R.anim.fade_pop_out_to_center;
        } else if (animationType == 3) {
            return visible ? R.anim.fade_in : R.anim.fade_out;
        } else if (animationType == 4) {
            return visible ? R.anim.slide_in_from_right : R.anim.slide_out_to_right;
        }
        return 0;
    }

    /**
     * Returns this so that the listener can be set in a chained call ending in animate().
     */
    public ViewVisibilityAnimator setListener(VisibilityListener listener) {
        this.listener = listener;
        return this;
    }

    public void animate() {

        // Nothing to do when the view is already in the target state
        if (visible && view.getVisibility() == View.VISIBLE) return;
        // An INVISIBLE view is not GONE, so hiding it still runs the exit animation.
        if (!visible && view.getVisibility() == View.GONE) return;


        // Cancels any animation still running on the view, so two calls in quick succession don't
        // overlap.
        view.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(context, getAnimationResId());
        anim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (visible) {
                    // The view is made visible at the start so the enter animation can be seen.
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!visible) {
                    // The view is hidden only at the end so the exit animation plays fully.
                    view.setVisibility(View.GONE);
                }
                if (listener != null) {
                    // The listener gets the view's actual visibility after the animation, not the
                    // requested flag.
                    listener.onVisibilityChanged(view.getVisibility() == View.VISIBLE);
                }
            }
        });
        view.startAnimation(anim);
    }


    public static interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
}
