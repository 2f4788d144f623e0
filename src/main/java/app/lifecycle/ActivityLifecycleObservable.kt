/*
 * Turns the six Activity lifecycle callbacks into hot Observables: each dispatch method pushes the
 * activity into the emitter of its step, and getStateObservable hands out the shared stream for a
 * step number from 0 (create) to 5 (destroy). An emitter exists only after its stream gets its
 * first subscriber, because autoConnect connects the source only then, so events dispatched
 * earlier are dropped. dispatchDestroy ends the cycle by emitting and then completing every
 * stream.
 */
package app.lifecycle

import android.app.Activity
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Maybe

/**
 * A simple handler class that offers [Observable]s for the activity lifecycle.
 */
class ActivityLifecycleObservable constructor() {

    /**
     * Maps an incoming activity to a boolean.
     */
    private object AlwaysTrueMapper : (Activity) -> Boolean {
        /**
         * Ignores the activity, so the destroy Maybe carries only the fact that a destroy
         * happened.
         */
        override fun invoke(t: Activity) = true
    }

    private var onCreateEmitter: ObservableEmitter<Activity>? = null
    /**
     * The lambda runs when publish connects and stores the emitter that dispatchCreate feeds;
     * every step below repeats this pattern.
     */
    private val onCreateO = Observable.create<Activity> { onCreateEmitter = it }
    /**
     * publish().autoConnect() shares one upstream subscription among all subscribers and connects
     * on the first one.
     */
    private val onCreate = onCreateO.publish().autoConnect()

    private var onStartEmitter: ObservableEmitter<Activity>? = null
    private val onStartO = Observable.create<Activity> { onStartEmitter = it }
    private val onStart = onStartO.publish().autoConnect()

    private var onResumeEmitter: ObservableEmitter<Activity>? = null
    private val onResumeO = Observable.create<Activity> { onResumeEmitter = it }
    private val onResume = onResumeO.publish().autoConnect()

    private var onPauseEmitter: ObservableEmitter<Activity>? = null
    private val onPauseO = Observable.create<Activity> { onPauseEmitter = it }
    private val onPause = onPauseO.publish().autoConnect()

    private var onStopEmitter: ObservableEmitter<Activity>? = null
    private val onStopO = Observable.create<Activity> { onStopEmitter = it }
    private val onStop = onStopO.publish().autoConnect()

    private var onDestroyEmitter: ObservableEmitter<Activity>? = null
    private val onDestroyO = Observable.create<Activity> { onDestroyEmitter = it }
    private val onDestroy = onDestroyO.publish().autoConnect()
    /**
     * Takes only the first destroy event, so the Maybe succeeds once with true and later destroys
     * are ignored.
     */
    private var onMaybeDestroy: Maybe<Boolean> = onDestroy.firstElement().map(AlwaysTrueMapper)

    private fun completeEmitter(emitter: ObservableEmitter<*>?) {
        // Skips emitters that were never created or whose stream is already disposed.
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

    fun getOnMaybeDestroy(): Maybe<Boolean> = onMaybeDestroy

    fun dispatchCreate(activity: Activity) {
        onCreateEmitter?.onNext(activity)
    }

    fun dispatchDestroy(activity: Activity) {
        onDestroyEmitter?.onNext(activity)
        // Completing after the onNext lets destroy subscribers see the activity first; the
        // emitters are then nulled, so later dispatch calls do nothing.
        completeAllEmitters()
    }

    fun dispatchPause(activity: Activity) {
        onPauseEmitter?.onNext(activity)
    }

    fun dispatchResume(activity: Activity) {
        onResumeEmitter?.onNext(activity)
    }

    fun dispatchStart(activity: Activity) {
        onStartEmitter?.onNext(activity)
    }

    fun dispatchStop(activity: Activity) {
        onStopEmitter?.onNext(activity)
    }

    fun getStateObservable(lifecycleStep: Int): Observable<out Activity> = when (lifecycleStep) {
        0 -> onCreate
        1 -> onStart
        2 -> onResume
        3 -> onPause
        4 -> onStop
        5 -> onDestroy
        else -> Observable.empty()
    }
}
