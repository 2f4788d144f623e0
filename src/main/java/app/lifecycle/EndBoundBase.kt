package app.lifecycle

import app.di3.AppComponent
import io.reactivex.Single

/**
 * Endbound components should handle all necessary state close to their ends.
 */
abstract class EndBoundBase(
        private var dp: AppComponent,
        private var onEnd: Single<Boolean>
) {

    /**
     * The result stops at the first value onEnd emits.
     */
    fun <T> takeUntilEnd(observable: Single<T>): Single<T> =
            observable.takeUntil(onEnd)

    protected fun getDp(): AppComponent = dp

}
