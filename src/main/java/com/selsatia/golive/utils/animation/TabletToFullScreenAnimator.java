/*
 * Grows a view toward its parent's full size while a ValueAnimator produces rising integer values.
 * The constructor stores the view's starting size and position, so it must be created before the
 * animation changes the view. On each frame the size is capped at the parent's size, and the view
 * is moved left and up by half its growth, never below 0. A channel list container is then shifted
 * by how far the view's right edge moved.
 */
package com.selsatia.golive.utils.animation;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class TabletToFullScreenAnimator implements ValueAnimator.AnimatorUpdateListener {
    private final float startX;
    private final float startY;
    private final View viewToScale;
    private final View parentView;
    private final LinearLayout channelsListContainer;
    private final int startWidth;
    private final int startHeight;

    private float scaleWidth;
    private float scaleHeight;

    /**
     * The ratios make both axes reach the parent's size at the same animated value. For example, a
     * 1000x600 parent with a 600x400 view has gaps of 400 and 200. When going from landscape to
     * portrait, width grows 1 px per unit and height 0.5, so both fill the parent at value 400.
     * Otherwise the roles are swapped and height grows 1 px per unit.
     */
    public TabletToFullScreenAnimator(boolean fromLandscapeToPortrait, View viewToScale, View parentView,
                                      LinearLayout channelsListContainer) {
        this.startWidth = viewToScale.getWidth();
        this.startHeight = viewToScale.getHeight();
        this.startX = viewToScale.getX();
        this.startY = viewToScale.getY();
        this.viewToScale = viewToScale;
        this.parentView = parentView;
        this.channelsListContainer = channelsListContainer;


        if (fromLandscapeToPortrait) {
            scaleWidth = 1.0f;
            scaleHeight = (float) (parentView.getHeight() - viewToScale.getHeight()) /
                    (parentView.getWidth() - viewToScale.getWidth());
        } else {
            scaleHeight = 1.0f;
            scaleWidth = (float) (parentView.getWidth() - viewToScale.getWidth()) /
                    (parentView.getHeight() - viewToScale.getHeight());
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, such as one from ValueAnimator.ofInt, for this
        // cast to work.
        int animatedValue = (int) animation.getAnimatedValue();
        // The size and position from the previous frame are needed below to work out how far the
        // right edge moved.
        int oldWidth = viewToScale.getWidth();
        int oldX = (int) viewToScale.getX();

        ViewGroup.LayoutParams layoutParams = viewToScale.getLayoutParams();

        // The growth is limited to the gap between the starting width and the parent's width, so
        // the width never goes past the parent's.
        layoutParams.width = startWidth + Math.min((int) (scaleWidth * animatedValue), parentView.getWidth() - startWidth);
        if (layoutParams.width > parentView.getWidth()) {
            layoutParams.width = parentView.getWidth();
        }

        layoutParams.height = startHeight + Math.min((int) (scaleHeight * animatedValue), parentView.getHeight() - startHeight);
        if (layoutParams.height > parentView.getHeight()) {
            layoutParams.height = parentView.getHeight();
        }

        viewToScale.setLayoutParams(layoutParams);

        // Moving left by half the growth keeps the view horizontally centred on its starting spot
        // until it reaches the parent's left edge.
        int newX = (int) startX - ((int) (scaleWidth * animatedValue) / 2);

        if (newX < 0) {
            newX = 0;
        }

        viewToScale.setX(newX);

        int newY = (int) startY - ((int) (animatedValue * scaleHeight) / 2);

        if (newY < 0) {
            newY = 0;
        }

        viewToScale.setY(newY);

        // Shift the channel list by the width growth, compensating for the view's own horizontal move
        channelsListContainer.setX(channelsListContainer.getX() + (layoutParams.width - oldWidth) - (oldX - newX));

    }
}
