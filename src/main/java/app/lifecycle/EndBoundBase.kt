package app.lifecycle

import app.di3.AppComponent
import io.reactivex.k_2

/**
 * Endbound components should handle all necessary state close to their ends.
 */
abstract class EndBoundBase(
        private var dp: AppComponent,
        private var onEnd: k_2<Boolean>
) {

    /**
     * The result stops at the first value onEnd emits.
     */
    fun <T> takeUntilEnd(observable: k_2<T>): k_2<T> =
            observable.takeUntil(onEnd)

    protected fun getDp(): AppComponent = dp

}
