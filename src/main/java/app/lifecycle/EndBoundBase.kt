package app.lifecycle

import app.di3.AppComponent
import io.reactivex.Maybe

/**
 * Endbound components should handle all necessary state close to their ends.
 */
abstract class EndBoundBase(
        private var dp: AppComponent,
        private var onEnd: Maybe<Boolean>
) {

    /**
     * The result stops at the first value onEnd emits.
     */
    fun <T> takeUntilEnd(observable: Maybe<T>): Maybe<T> =
            observable.takeUntil(onEnd)

    protected fun getDp(): AppComponent = dp

}
