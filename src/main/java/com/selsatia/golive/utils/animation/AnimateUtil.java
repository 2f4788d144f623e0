/*
 * Static helpers that animate views by changing layout height, view scale or translation.
 * Description and expanded-text panels grow and shrink through their layout height. Spacers and
 * logos get an overshoot effect. List, grid and EPG cells scale up on the "In" calls and back down
 * on the "Out" calls; after each ScaleAnimation ends, the view's own scale properties are set to
 * the final scale. PlayFullTouchListener drags a play button sideways. A PlayBtnMoveController
 * decides whether each direction is allowed, and a PlayBtnMoveListener is told about a swipe when
 * the finger lifts.
 */
package com.selsatia.golive.utils.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Helper with various view animations.
 */
public class AnimateUtil {

    /**
     * Serves both as the unscaled factor 1 and, in the drag listeners, as full opacity.
     */
    public final static float NORMAL_FACTOR = 1f;

    /**
     * Milliseconds. The drag handler uses it as the minimum gap between move animations and as
     * their duration, and three times it (120 ms) as the snap-back duration.
     */
    public static final int ANIMATION_DELAY = 40;

    static final float PIVOT_POINT = 0.5f;
    /**
     * Focus scale for EPG and VOD list cells. EPG cells use it on the vertical axis only, with the
     * horizontal axis divided by the column weight.
     */
    static final float SCALED_FACTOR = 1.2f;
    /**
     * Smaller focus scale used only by the VOD grid cell animations.
     */
    static final float VOD_GRID_SCALED_FACTOR = 1.1f;
    static final long ANIMATION_DURATION = 200;

    private static final int LOGO_ANIMATION_DURATION = 500;

    /**
     * Toggles the panel by animating a 0-to-1 (or 1-to-0) fraction over 200 ms and applying it to
     * both height and bottom margin. A height of 0 means the panel is collapsed and should expand.
     * The view's layout params must be RelativeLayout.LayoutParams, or the cast in the update
     * listener fails.
     */
    public static boolean animateDescriptionShow(final TextView descriptionView) {
        int initialValue = 0;
        int finalValue = 1;

        final int lineHeight = descriptionView.getLineHeight();
        // Read from the current layout, so a view that has not been laid out yet also reports 0
        // and is treated as collapsed.
        boolean isDescriptionExpand = descriptionView.getHeight() == 0;
        final int descriptionHeight;
        if (isDescriptionExpand) {
            // Target height fits at most maxLines lines. For example, lineHeight 40 with 5 lines
            // and maxLines 3 gives 40 * 3 = 120 px.
            descriptionHeight =
                    descriptionView.getLineHeight()
                            * Math.min(descriptionView.getLineCount(), descriptionView.getMaxLines());
        } else {
            // Collapsing starts from whatever height the panel has now and reverses the fraction,
            // so height falls to 0 and the margin falls from one line height to 0.
            descriptionHeight = descriptionView.getHeight();
            initialValue = 1;
            finalValue = 0;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(initialValue, finalValue);
        animator.addUpdateListener(
                valueAnimator -> {
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
                    float animatedValue = (Float) valueAnimator.getAnimatedValue();
                    layoutParams.height = (int) (descriptionHeight * animatedValue);
                    // The bottom margin grows with the height and ends at one line height when
                    // fully expanded.
                    layoutParams.bottomMargin = (int) (lineHeight * animatedValue);
                    descriptionView.setLayoutParams(layoutParams);
                    descriptionView.invalidate();
                });
        animator.addListener(
                new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Brings the text back to its first line once the height change is
                        // finished.
                        descriptionView.scrollTo(0, 0);
                    }
                });
        animator.setDuration(200).start();

        // True when this call started an expansion, false when it started a collapse.
        return isDescriptionExpand;
    }

    /**
     * Puts the panel back into the collapsed state that animateDescriptionShow checks for (height
     * 0, no margin), with no animation. The params must be RelativeLayout.LayoutParams.
     */
    public static void resetDescriptionProperties(View descriptionView) {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
        layoutParams.height = 0;
        layoutParams.bottomMargin = 0;
        descriptionView.setLayoutParams(layoutParams);
        descriptionView.invalidate();
    }

    /**
     * Animates showing of expanded text once the view has been measured.
     *
     * @param resultView view whose height should be animated.
     * @param startHeight initial height.
     */
    public static void animateExpandedTextShowing(final View resultView, final int startHeight) {
        resultView
                .getViewTreeObserver()
                .addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // While the view is still unmeasured, returning false skips this
                                // frame's draw and keeps the listener registered to try again on
                                // the next pass.
                                final int height = resultView.getHeight();
                                if (height == 0) {
                                    return false;
                                }
                                // Keyframes overshoot to 110%, dip to 95% and settle on the
                                // measured height. For example, a height of 200 gives startHeight,
                                // 220, 190, 200.
                                int[] heightValues =
                                        new int[]{
                                                startHeight,
                                                (int) (height * 1.1),
                                                (int) (height * 0.95),
                                                height
                                        };
                                ValueAnimator animator = ValueAnimator.ofInt(heightValues);
                                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                                animator.addUpdateListener(
                                        valueAnimator -> {
                                            ViewGroup.LayoutParams params = resultView.getLayoutParams();
                                            params.height = (Integer) valueAnimator.getAnimatedValue();
                                            resultView.setLayoutParams(params);
                                        });
                                animator.setDuration(250).start();
                                // Removed after the first measured pass so the animation starts
                                // only once. Returning false also drops this frame, so the view is
                                // not drawn at full height before the animation begins.
                                resultView.getViewTreeObserver().removeOnPreDrawListener(this);
                                return false;
                            }
                        });
    }

    /**
     * Animates a spacer's layout height between two pixel values over 500 ms with overshoot, so it
     * briefly passes finish before settling. The spacer's params must be
     * LinearLayout.LayoutParams.
     */
    public static void runSpaceAnimation(
            int start, int finish, View spaceView, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(start, finish);
        animator.addUpdateListener(
                valueAnimator -> {
                    LinearLayout.LayoutParams params =
                            (LinearLayout.LayoutParams) spaceView.getLayoutParams();
                    params.height = (Integer) valueAnimator.getAnimatedValue();
                    spaceView.setLayoutParams(params);
                    spaceView.invalidate();
                });
        // The caller's listener receives the animator's lifecycle callbacks, for example to react
        // when the spacer has finished moving.
        animator.addListener(listener);
        animator.setInterpolator(new OvershootInterpolator());
        animator.setDuration(LOGO_ANIMATION_DURATION);
        animator.start();
    }

    /**
     * Scales the view uniformly from start to finish over 500 ms, with overshoot, through its
     * scaleX and scaleY properties. The result stays in place after the animation ends.
     */
    public static void runLogoAnimation(float start, float finish, View view) {
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(start, finish);
        scaleAnimator.addUpdateListener(
                valueAnimator -> {
                    final float value = (Float) valueAnimator.getAnimatedValue();
                    view.setScaleX(value);
                    view.setScaleY(value);
                });
        scaleAnimator.setInterpolator(new OvershootInterpolator());
        scaleAnimator.setDuration(LOGO_ANIMATION_DURATION).start();
    }

    /**
     * Scales the cell around its centre over 200 ms. Height grows to 1.2. Width grows to 1.2
     * divided by columnWeight: a weight of 2 gives 0.6 and a weight of 1 gives 1.2. The end
     * listener then keeps that scale in the view's properties.
     */
    public static void animateEpgCellIn(final View v, float columnWeight) {
        ScaleAnimation scaleOut =
                new ScaleAnimation(
                        NORMAL_FACTOR,
                        NORMAL_FACTOR / columnWeight * SCALED_FACTOR,
                        NORMAL_FACTOR,
                        SCALED_FACTOR,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f);

        scaleOut.setInterpolator(new LinearInterpolator());
        scaleOut.setDuration(ANIMATION_DURATION);

        scaleOut.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A ScaleAnimation only transforms drawing and drops that transform when
                        // it ends. Setting the view's own scale properties here keeps it at the
                        // animation's end scale on both axes.
                        v.post(
                                () -> {
                                    v.setScaleX(NORMAL_FACTOR / columnWeight * SCALED_FACTOR);
                                    v.setScaleY(SCALED_FACTOR);
                                });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

        v.startAnimation(scaleOut);
    }

    /**
     * This is only a transient drawing transform from 1.2 to 1. The view's scale properties are
     * reset to 1 before it starts.
     */
    public static void animateEpgCellOut(final View v) {
        ScaleAnimation scaleIn =
                new ScaleAnimation(
                        SCALED_FACTOR,
                        NORMAL_FACTOR,
                        SCALED_FACTOR,
                        NORMAL_FACTOR,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f);

        scaleIn.setInterpolator(new LinearInterpolator());
        scaleIn.setDuration(ANIMATION_DURATION);

        // Sets the properties to 1 before the transient 1.2-to-1 drawing transform starts, so the
        // transform is not multiplied by the scale left over from animateEpgCellIn.
        v.setScaleX(NORMAL_FACTOR);
        v.setScaleY(NORMAL_FACTOR);
        v.startAnimation(scaleIn);
    }

    /**
     * Scales a list cell from 1 to 1.2 around its centre over 200 ms. The end listener then keeps
     * 1.2 in the view's scale properties, because the ScaleAnimation transform disappears when it
     * ends.
     */
    public static void animateVodListCellIn(final View v) {
        ScaleAnimation scaleOut =
                new ScaleAnimation(
                        NORMAL_FACTOR,
                        SCALED_FACTOR,
                        NORMAL_FACTOR,
                        SCALED_FACTOR,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f);

        scaleOut.setInterpolator(new LinearInterpolator());
        scaleOut.setDuration(ANIMATION_DURATION);

        scaleOut.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Applied through post so the property change runs in a later message,
                        // after the animation has finished ending.
                        v.post(
                                () -> {
                                    v.setScaleX(SCALED_FACTOR);
                                    v.setScaleY(SCALED_FACTOR);
                                });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

        v.startAnimation(scaleOut);
    }

    /**
     * Expects the properties to already be 1.2 from animateVodListCellIn. The drawing transform
     * runs from 1 to 1/1.2 and is multiplied by the 1.2 properties, so the visible scale moves
     * from 1.2 to 1. The end listener then sets the properties to 1, leaving the view at the same
     * size without the transform.
     */
    public static void animateVodListCellOut(final View v) {
        ScaleAnimation scaleIn =
                new ScaleAnimation(
                        NORMAL_FACTOR,
                        NORMAL_FACTOR / SCALED_FACTOR,
                        NORMAL_FACTOR,
                        NORMAL_FACTOR / SCALED_FACTOR,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f);

        scaleIn.setInterpolator(new LinearInterpolator());
        scaleIn.setDuration(ANIMATION_DURATION);

        scaleIn.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        v.post(
                                () -> {
                                    v.setScaleX(NORMAL_FACTOR);
                                    v.setScaleY(NORMAL_FACTOR);
                                });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

        v.startAnimation(scaleIn);
    }

    /**
     * Same pattern as the list cell, but with a 1.1 scale. The whole animation setup is posted to
     * the view's queue instead of running immediately.
     */
    public static void animateVodGridCellIn(final View v) {
        v.post(
                () -> {
                    final ScaleAnimation scaleOut =
                            new ScaleAnimation(
                                    NORMAL_FACTOR,
                                    VOD_GRID_SCALED_FACTOR,
                                    NORMAL_FACTOR,
                                    VOD_GRID_SCALED_FACTOR,
                                    Animation.RELATIVE_TO_SELF,
                                    0.5f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.5f);

                    scaleOut.setInterpolator(new LinearInterpolator());
                    scaleOut.setDuration(ANIMATION_DURATION);

                    scaleOut.setAnimationListener(
                            new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    v.post(
                                            () -> {
                                                v.setScaleX(VOD_GRID_SCALED_FACTOR);
                                                v.setScaleY(VOD_GRID_SCALED_FACTOR);
                                            });
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                    v.startAnimation(scaleOut);
                });
    }

    /**
     * Posted to the view's queue, then draws a transient 1.1-to-1 scale and sets the scale
     * properties to 1 once it ends.
     */
    public static void animateVodGridCellOut(final View v) {
        v.post(
                () -> {
                    ScaleAnimation scaleIn =
                            new ScaleAnimation(
                                    VOD_GRID_SCALED_FACTOR,
                                    NORMAL_FACTOR,
                                    VOD_GRID_SCALED_FACTOR,
                                    NORMAL_FACTOR,
                                    Animation.RELATIVE_TO_SELF,
                                    0.5f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.5f);

                    scaleIn.setAnimationListener(
                            new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    v.post(
                                            () -> {
                                                v.setScaleX(NORMAL_FACTOR);
                                                v.setScaleY(NORMAL_FACTOR);
                                            });
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });

                    scaleIn.setInterpolator(new LinearInterpolator());
                    scaleIn.setDuration(ANIMATION_DURATION);

                    v.startAnimation(scaleIn);
                });
    }


    /**
     * Drag handler for a play button. After the finger moves far enough, the button follows it
     * sideways. On release the button snaps back to its resting place, and the listener is told
     * about a swipe if the button was dragged past half its width. One instance keeps per-gesture
     * state, so it is meant for one view at a time.
     */
    public static class PlayFullTouchListener implements View.OnTouchListener {

        /**
         * Opacity shown while the button is being dragged. It is restored to NORMAL_FACTOR when
         * the snap-back ends.
         */
        protected static final float BTN_ALPHA_MOVE = 0.4f;

        PlayBtnMoveListener playBtnMoveListener;
        PlayBtnMoveController playBtnMoveController;

        private float startX;
        private boolean isThresholdOvercome;
        private long lastAnimationStartTime;
        private View playFullscreen;

        /**
         * Dims the button when each drag step animation starts. It sets the alpha only if it
         * differs, so the frequent step animations do not reassign it each time.
         */
        Animator.AnimatorListener playPauseBtnMoveAnimListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (playFullscreen == null) {
                    return;
                }
                if (Float.compare(playFullscreen.getAlpha(), BTN_ALPHA_MOVE) != 0) {
                    playFullscreen.setAlpha(BTN_ALPHA_MOVE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
        /**
         * Restores full opacity once the snap-back to translation 0 has finished. The null check
         * covers callbacks that arrive before any touch has set the view.
         */
        Animator.AnimatorListener playPauseBtnTurnBackListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (playFullscreen == null) {
                    return;
                }
                playFullscreen.setAlpha(NORMAL_FACTOR);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };


        public PlayFullTouchListener(PlayBtnMoveListener playBtnMoveListener, PlayBtnMoveController playBtnMoveController) {
            this.playBtnMoveListener = playBtnMoveListener;
            this.playBtnMoveController = playBtnMoveController;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Remembers the touched view so the animator listeners, which have no view parameter,
            // can change its alpha.
            playFullscreen = view;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Position relative to the view, kept as the origin for the drag threshold.
                    // Resetting the flag makes every new gesture pass the threshold again.
                    startX = event.getX();
                    isThresholdOvercome = false;
                    break;

                case MotionEvent.ACTION_UP:
                    // On every release, the button slides back to 0 over 120 ms.
                    playFullscreen.animate()
                            .translationX(0)
                            .setDuration(AnimateUtil.ANIMATION_DELAY * 3)
                            .setListener(playPauseBtnTurnBackListener)
                            .start();

                    // Swipe detection. For example, with a width of 300 the offset must exceed 150
                    // px. A positive offset reports right and a negative one reports left.
                    if (Math.abs(playFullscreen.getTranslationX()) > playFullscreen.getWidth() * 0.5) {
                        if (playFullscreen.getTranslationX() > 0) {
                            if (playBtnMoveListener != null) {
                                playBtnMoveListener.onMoveRight();
                            }

                        } else {
                            if (playBtnMoveListener != null) {
                                playBtnMoveListener.onMoveLeft();
                            }

                        }
                    }
                    // Consumes the release when the button moved more than a tenth of its width
                    // (30 px for a width of 300, using integer division), so a drag is not also
                    // handled as a click. Smaller movements fall through to false.
                    if (Math.abs(playFullscreen.getTranslationX()) > playFullscreen.getWidth() / 10) {
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Small movements are swallowed until the finger gets width/6 away from the
                    // down position (50 px for a width of 300). Once past that, the flag skips
                    // this check for the rest of the gesture.
                    if (!isThresholdOvercome && Math.abs(event.getX() - startX) < playFullscreen.getWidth() / 6) {
                        return true;
                    }
                    isThresholdOvercome = true;

                    // Throttles steps so that a new 40 ms move animation starts at most once per
                    // 40 ms.
                    if (System.currentTimeMillis() - lastAnimationStartTime > ANIMATION_DELAY) {
                        lastAnimationStartTime = System.currentTimeMillis();

                        // The target translation is the current offset plus the finger's distance
                        // from the view's centre, which places the button's centre under the
                        // finger. Moves to the left or centre are dropped when the controller
                        // forbids left.
                        if (!playBtnMoveController.couldMoveLeft() && playFullscreen.getTranslationX() + event.getX() - playFullscreen.getWidth() / 2 <= 0) {
                            return true;
                        }
                        // Mirrors the left check: targets at or right of the resting position are
                        // dropped when the controller forbids moving right.
                        if (!playBtnMoveController.couldMoveRight() && playFullscreen.getTranslationX() + event.getX() - playFullscreen.getWidth() / 2 >= 0) {
                            return true;
                        }

                        // Only moves whose target offset is less than one button width in either
                        // direction are animated. Farther targets are ignored for this step.
                        if (Math.abs(playFullscreen.getTranslationX() + event.getX() - playFullscreen.getWidth() / 2) < playFullscreen.getWidth()) {
                            playFullscreen.animate()
                                    .translationX(playFullscreen.getTranslationX() + event.getX() - playFullscreen.getWidth() / 2)
                                    .setListener(playPauseBtnMoveAnimListener)
                                    .setDuration(AnimateUtil.ANIMATION_DELAY)
                                    .start();
                        }
                    }
                    break;
            }
            // Returning false on down and on small releases lets the view's own touch handling,
            // such as clicks, still run.
            return false;
        }
    }

    /**
     * Asked on each throttled drag step whether the button may currently be dragged to the left or
     * to the right.
     */
    public interface PlayBtnMoveController {
        boolean couldMoveLeft();

        boolean couldMoveRight();
    }

    /**
     * Called at most once per release, when the button was dragged past half its width in that
     * direction.
     */
    public interface PlayBtnMoveListener {
        void onMoveLeft();

        void onMoveRight();
    }
}
