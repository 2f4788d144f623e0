package com.selsatia.golive.utils.animation;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener where only the callbacks of interest are overridden.
 */
public abstract class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
