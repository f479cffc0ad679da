/*
 * Provides static helpers that animate views: a one-shot horizontal shake, a single shared pulse,
 * and wobble animations stored in a static map by key so later calls can restart or cancel them.
 * startPulse and stopPulse share the scaleAnimator field, while startWobble, cancelAnimations and
 * cancelAll share the animators map. None of this static state is locked.
 */
package com.app.quba.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnimationUtils2 {

    /**
     * Maps a caller-chosen key to the last wobble animator built for it; cancelAnimations leaves
     * entries in place, and cancelAll clears them.
     */
    private static HashMap<String, ObjectAnimator> animators = new HashMap<>();
    /**
     * Holds only the latest pulse; each startPulse call replaces it without cancelling the earlier
     * set, so stopPulse reaches only the newest one.
     */
    private static AnimatorSet scaleAnimator;

    public static void shake(View view, int count) {
        // Moves the view between 10 px left and 10 px right; CycleInterpolator turns the 1000 ms
        // run into count sine swings, e.g. count 3 gives three swings of about 333 ms.
        Animation shakeAnimation = new TranslateAnimation(-10.0F, 10.0F, 0.0F, 0.0F);
        shakeAnimation.setDuration(1000L);
        shakeAnimation.setInterpolator(new CycleInterpolator(count));
        view.startAnimation(shakeAnimation);
    }

    public static void startPulse(View view) {
        if (view == null) {
            return;
        }
        scaleAnimator = new AnimatorSet();
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f, 0.85f, 1.0f});
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f, 0.85f, 1.0f});
        // The repeat is infinite on the children, so the set never ends by itself and only
        // stopPulse's cancel halts it.
        objectAnimator1.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator2.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnimator.setDuration(1000);
        scaleAnimator.play(objectAnimator1).with(objectAnimator2);
        scaleAnimator.start();
    }

    public static void stopPulse() {
        if (scaleAnimator != null && scaleAnimator.isStarted()) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }
    }

    public static void startWobble(final View view, final String key, float maxScaleX, float maxScaleY, float maxRotationX, long duration) {
        if (view == null) {
            return;
        }
        // Reuses the stored animator only for the same key and the same view object; calling
        // start() on it restarts it from the beginning.
        if (animators.containsKey(key) && animators.get(key) != null && animators.get(key).getTarget() == view) {
            animators.get(key).start();
        } else {
            // A different view under the same key gets the old animator cancelled first, so one
            // key drives one view at a time.
            if (animators.get(key) != null) {
                animators.get(key).cancel();
            }
            // Scale keyframes: 1 at the start, maxScaleX at a quarter of the run, maxScaleY at
            // half and three quarters, then 1 again; both axes share these values.
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                    Keyframe.ofFloat(0, 1),
                    Keyframe.ofFloat(0.25f, maxScaleX),
                    Keyframe.ofFloat(0.5f, maxScaleY),
                    Keyframe.ofFloat(0.75f, maxScaleY),
                    Keyframe.ofFloat(1, 1));

            PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                    Keyframe.ofFloat(0, 1),
                    Keyframe.ofFloat(0.25f, maxScaleX),
                    Keyframe.ofFloat(0.5f, maxScaleY),
                    Keyframe.ofFloat(0.75f, maxScaleY),
                    Keyframe.ofFloat(1, 1));

            // Rotation flips sign every tenth of the run, e.g. maxRotationX 5 and duration 1000
            // give -5° at 100 ms, +5° at 200 ms, and so on to -5° at 900 ms, then 0° at 1000 ms.
            PropertyValuesHolder rotateX = (PropertyValuesHolder.ofKeyframe(View.ROTATION,
                    Keyframe.ofFloat(0f, 0),
                    Keyframe.ofFloat(0.1f, -maxRotationX),
                    Keyframe.ofFloat(0.2f, maxRotationX),
                    Keyframe.ofFloat(0.3f, -maxRotationX),
                    Keyframe.ofFloat(0.4f, maxRotationX),
                    Keyframe.ofFloat(0.5f, -maxRotationX),
                    Keyframe.ofFloat(0.6f, maxRotationX),
                    Keyframe.ofFloat(0.7f, -maxRotationX),
                    Keyframe.ofFloat(0.8f, maxRotationX),
                    Keyframe.ofFloat(0.9f, -maxRotationX),
                    Keyframe.ofFloat(1.0f, 0)));

            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY, rotateX);
            animator.setDuration(duration);
            animator.setRepeatCount(100000);
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (view == null) {
                        return;
                    }
                    // Animator.cancel also fires onAnimationEnd, so this reset runs after
                    // cancelAnimations as well as after a natural end, returning the view to rest
                    // values.
                    view.setTranslationX(0);
                    view.setAlpha(0);
                    view.setScaleX(1);
                    view.setScaleY(1);
                    view.setAlpha(1);
                    view.setRotation(0);
                    view.setRotationX(0);
                    view.setRotationY(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animators.put(key, animator);
        }
    }

    public static void cancelAnimations(String... animationKeys) {
        if (animationKeys == null || animationKeys.length == 0) {
            return;
        }
        if (animators == null || animators.size() == 0) {
            return;
        }
        for (int i = 0; i < animationKeys.length; i++) {
            if (animators.containsKey(animationKeys[i])) {
                ObjectAnimator animator = animators.get(animationKeys[i]);
                if (animator != null) {
                    // Only running animators are cancelled, and cancelled ones stay in the map so
                    // startWobble can restart them.
                    if (animator.isStarted()) {
                        animator.cancel();
                    }
                }
            }
        }
        // Removes entries whose value is null; startWobble itself only stores non-null animators.
        Iterator it = animators.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            if (entry.getValue() == null) {
                it.remove();
            }
        }
    }

    public static void cancelAll() {
        if (animators == null || animators.size() == 0) {
            return;
        }
        // Cancels each key through cancelAnimations, then empties the map so later startWobble
        // calls build fresh animators.
        Iterator it = animators.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            String key = (String)entry.getKey();
            cancelAnimations(key);
        }
        animators.clear();
    }
}
