/*
 * Helpers that slide a view with a TranslateAnimation whose offsets are fractions of the view's
 * own width and height, reporting start, repeat and end through optional listeners. The Once
 * methods also mark the view through its tag, so a second call is ignored while a slide is still
 * running, and they restore the earlier tag when it ends. The shorter overloads fill in the
 * default duration, null listeners, or zero X offsets for vertical-only slides.
 */
package com.torsarel.android.ecar.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimUtils {
    /**
     * Default duration in milliseconds, as passed to Animation.setDuration.
     */
    public static final int ANIM_DEFAULT_TIME = 200;


    public static void startTranslationRelativeSelf(final View view, float fromXValue, float toXValue, float fromYValue, float toYValue, long duration, final OnFinishListener fListener, final OnRepeatListener rListener, final OnStartListener sListener) {
        // RELATIVE_TO_SELF makes each value a multiple of the view's size: fromY 0 and toY 1 on a
        // 300 pixel tall view moves it down 300 pixels.
        TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, fromXValue, TranslateAnimation.RELATIVE_TO_SELF, toXValue, TranslateAnimation.RELATIVE_TO_SELF, fromYValue, TranslateAnimation.RELATIVE_TO_SELF, toYValue);
        anim.setDuration(duration);
        // Any of the three listeners may be null and is then skipped. Without fillAfter, the view
        // is drawn at its laid-out position again once the animation ends.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (sListener != null) {
                    sListener.onStart();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (rListener != null) {
                    rListener.onRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (fListener != null) {
                    fListener.onFinish();
                }
            }
        });
        view.startAnimation(anim);
    }

    public static void startTranslationRelativeSelf(final View view, float fromXValue, float toXValue, float fromYValue, float toYValue, final OnFinishListener fListener) {
        startTranslationRelativeSelf(view, fromXValue, toXValue, fromYValue, toYValue, ANIM_DEFAULT_TIME, fListener, null, null);
    }

    public static void startTranslationRelativeSelfOnce(final View view, float fromXValue, float toXValue, float fromYValue, float toYValue, long duration, final OnFinishListener fListener, final OnRepeatListener rListener, final OnStartListener sListener) {
        // The previous tag is saved so it can be put back at the end; during the slide the tag
        // holds STARTING instead.
        final Object tag = view.getTag();
        // Skip if an animation started by this method is still running on the view
        if (!(tag instanceof ANIM_STATE) || (tag instanceof ANIM_STATE && !tag.equals(ANIM_STATE.STARTING))) {
            // Set before startAnimation, so a repeated call right after already sees STARTING and
            // returns without starting anything or calling its listeners.
            view.setTag(ANIM_STATE.STARTING);
            TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, fromXValue, TranslateAnimation.RELATIVE_TO_SELF, toXValue, TranslateAnimation.RELATIVE_TO_SELF, fromYValue, TranslateAnimation.RELATIVE_TO_SELF, toYValue);
            anim.setDuration(duration);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (sListener != null) {
                        sListener.onStart();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (rListener != null) {
                        rListener.onRepeat();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (fListener != null) {
                        fListener.onFinish();
                    }
                    // Clearing the animation and restoring the saved tag reopens the guard. The
                    // finish listener runs before this, so a Once call made inside it is still
                    // ignored.
                    view.clearAnimation();
                    view.setTag(tag);
                }
            });
            view.startAnimation(anim);
        }
    }

    public static void startTranslationRelativeSelfOnce(final View view, float fromXValue, float toXValue, float fromYValue, float toYValue, long duration, final OnFinishListener fListener) {
        startTranslationRelativeSelfOnce(view, fromXValue, toXValue, fromYValue, toYValue, duration, fListener, null, null);
    }

    /**
     * Passes all four offsets through unchanged to startTranslationRelativeSelfOnce, the same as
     * the overload above.
     */
    public static void startTranslationRelativeSelfXOnce(final View view, float fromXValue, float toXValue, float fromYValue, float toYValue, long duration, final OnFinishListener fListener) {
        startTranslationRelativeSelfOnce(view, fromXValue, toXValue, fromYValue, toYValue, duration, fListener, null, null);
    }

    /**
     * Vertical-only slide with X fixed at 0; for example, fromY -1 to toY 0 brings the view in
     * from one full height above its place.
     */
    public static void startTranslationRelativeSelfYOnce(final View view, float fromYValue, float toYValue, long duration, final OnFinishListener fListener) {
        startTranslationRelativeSelfOnce(view, 0, 0, fromYValue, toYValue, duration, fListener, null, null);
    }

    public static void startTranslationRelativeSelfXOnce(final View view, float fromXValue, float toXValue, float fromYValue, float toYValue, final OnFinishListener fListener) {
        startTranslationRelativeSelfOnce(view, fromXValue, toXValue, fromYValue, toYValue, ANIM_DEFAULT_TIME, fListener, null, null);
    }

    public static void startTranslationRelativeSelfYOnce(final View view, float fromYValue, float toYValue, final OnFinishListener fListener) {
        startTranslationRelativeSelfOnce(view, 0, 0, fromYValue, toYValue, ANIM_DEFAULT_TIME, fListener, null, null);
    }

    public interface OnStartListener {
        public void onStart();
    }

    public interface OnRepeatListener {
        public void onRepeat();
    }

    public interface OnFinishListener {
        public void onFinish();
    }

    /**
     * Tag values the Once methods set on views; the guard treats only STARTING as busy, so any
     * other tag lets a new slide start.
     */
    public static enum ANIM_STATE {
        START, STARTING
    }
}
