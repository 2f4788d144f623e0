/*
 * Turns fragment lifecycle calls into RxJava streams, one per event. Each stream is an
 * Observable.create whose emitter is captured into a field and shared through
 * publish().autoConnect(). Dispatch methods push the fragment into the captured emitter. A destroy
 * dispatch emits and then completes and nulls every emitter, ending all six streams.
 */
package app.ui

import androidx.fragment.app.Fragment

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class FragmentLifecycleSubject {
    /**
     * Each emitter stays null until the first subscriber to its published stream makes autoConnect
     * run the create lambda; dispatches before that are dropped by the safe call.
     */
    private var onCreateEmitter: ObservableEmitter<Fragment>? = null
    private var onDestroyEmitter: ObservableEmitter<Fragment>? = null
    private var onPauseEmitter: ObservableEmitter<Fragment>? = null
    private var onResumeEmitter: ObservableEmitter<Fragment>? = null
    private var onStartEmitter: ObservableEmitter<Fragment>? = null
    private var onStopEmitter: ObservableEmitter<Fragment>? = null

    private val onCreateO = Observable.create<Fragment> { emitter -> bindOnCreate(emitter) }
    /**
     * publish().autoConnect() subscribes to the source once, so later subscribers share the single
     * captured emitter instead of replacing it.
     */
    private val onCreate = onCreateO.publish().autoConnect()
    private val onStartO = Observable.create<Fragment> { emitter -> bindOnStart(emitter) }
    private val onStart = onStartO.publish().autoConnect()
    private val onResumeO = Observable.create<Fragment> { emitter -> bindOnResume(emitter) }
    private val onResume = onResumeO.publish().autoConnect()
    private val onPauseO = Observable.create<Fragment> { emitter -> bindOnPause(emitter) }
    private val onPause = onPauseO.publish().autoConnect()
    private val onStopO = Observable.create<Fragment> { emitter -> bindOnStop(emitter) }
    private val onStop = onStopO.publish().autoConnect()
    private val onDestroyO = Observable.create<Fragment> { emitter -> bindOnDestroy(emitter) }
    private val onDestroy = onDestroyO.publish().autoConnect()
    /**
     * Emits true on the first destroy event; if the stream completes without one, the Maybe
     * completes empty.
     */
    private var onMaybeDestroy: Maybe<Boolean> = onDestroy.firstElement().map { _ -> true }
    private var onMaybeStop: Maybe<Boolean> = onStop.firstElement().map { _ -> true }

    private fun completeEmitter(emitter: ObservableEmitter<*>?) {
        // Skips emitters whose downstream has already been disposed.
        if (emitter != null && !emitter.isDisposed) {
            emitter.onComplete()
        }
    }

    private fun completeAllEmitters() {
        completeEmitter(onCreateEmitter)
        onCreateEmitter = null
        completeEmitter(onStartEmitter)
        onStartEmitter = null
        completeEmitter(onResumeEmitter)
        onResumeEmitter = null
        completeEmitter(onPauseEmitter)
        onPauseEmitter = null
        completeEmitter(onStopEmitter)
        onStopEmitter = null
        completeEmitter(onDestroyEmitter)
        onDestroyEmitter = null
    }

    private fun bindOnCreate(emitter: ObservableEmitter<Fragment>) {
        onCreateEmitter = emitter
    }

    private fun bindOnDestroy(emitter: ObservableEmitter<Fragment>) {
        onDestroyEmitter = emitter
    }

    private fun bindOnPause(emitter: ObservableEmitter<Fragment>) {
        onPauseEmitter = emitter
    }

    private fun bindOnResume(emitter: ObservableEmitter<Fragment>) {
        onResumeEmitter = emitter
    }

    private fun bindOnStart(emitter: ObservableEmitter<Fragment>) {
        onStartEmitter = emitter
    }

    private fun bindOnStop(emitter: ObservableEmitter<Fragment>) {
        onStopEmitter = emitter
    }

    fun dispatchCreate(fragment: Fragment) {
        onCreateEmitter?.onNext(fragment)
    }

    fun dispatchDestroy(fragment: Fragment) {
        // Emits before completing, so destroy subscribers receive the fragment before the streams
        // end.
        onDestroyEmitter?.onNext(fragment)
        completeAllEmitters()
    }

    fun dispatchPause(fragment: Fragment) {
        onPauseEmitter?.onNext(fragment)
    }

    fun dispatchResume(fragment: Fragment) {
        onResumeEmitter?.onNext(fragment)
    }

    fun dispatchStart(fragment: Fragment) {
        onStartEmitter?.onNext(fragment)
    }

    fun dispatchStop(fragment: Fragment) {
        onStopEmitter?.onNext(fragment)
    }

}
