package app.transition;

import load.TransitionTarget;

public interface TransitionFactory<R> {
    /**
     * Implementations may return a shared instance, as NoAnimationFactory does.
     */
    Transition<R> build(TransitionTarget target, boolean isFirstResource);
}
