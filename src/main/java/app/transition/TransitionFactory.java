/*
 * Builds a Glide Transition from a load's data source and first-resource flag.
 */
package app.transition;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;

public interface TransitionFactory<R> {
    Transition<R> build(DataSource target, boolean isFirstResource);
}
