/*
 * Supplies a Glide transition that never animates. One shared factory hands out one shared
 * transition, whose transition call returns false, so Glide sets the loaded resource on the target
 * itself.
 */
package app.transition;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;

public class NoAnimationTransition<R> implements Transition<R> {

    static final NoAnimationTransition<?> INSTANCE = new NoAnimationTransition<>();
    private static final TransitionFactory<?> NO_ANIMATION_FACTORY = new NoAnimationFactory<>();
    
    public static <R> TransitionFactory<R> noAnimation() {
        // The cast lets one factory object serve any R, since neither the factory nor its
        // transition uses R.
        return (TransitionFactory<R>) NO_ANIMATION_FACTORY;
    }
    
    @Override
    public boolean transition(Object current, Transition.ViewAdapter target) {
        return false;
    }
    
    public static class NoAnimationFactory<R> implements TransitionFactory<R> {
        @Override
        public Transition<R> build(DataSource target, boolean isFirstResource) {
            return (Transition<R>) NoAnimationTransition.INSTANCE;
        }
    }

}
