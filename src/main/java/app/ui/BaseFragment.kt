/*
 * Base fragment that requests portrait on the host activity unless a boolean resource or the
 * subclass allows rotation. It owns a CompositeDisposable that lives from onCreate to onDestroy
 * and forwards every lifecycle callback to a FragmentLifecycleSubject. Create, start and resume
 * are forwarded after the super call, while pause, stop and destroy are forwarded before it.
 */
package app.ui

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.TypedValue

import androidx.fragment.app.Fragment

import app.di.module.ThemeColors

import io.reactivex.disposables.CompositeDisposable as DisposableBag

abstract class BaseFragment : Fragment() {
    /**
     * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException; it
     * is disposed in onDestroy and replaced by each onCreate.
     */
    open lateinit var onDestroyDisposables: DisposableBag
    open val isRotateOnPhoneAllowed = false

    private var lifecycleObservable = FragmentLifecycleSubject()

    private fun lockOrientation() {
        if (!resources.getBoolean(ThemeColors.colorRes) && !isRotateOnPhoneAllowed) {
            // On API 26 a translucent window keeps its orientation unlocked
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                val typedValue = TypedValue()
                requireActivity().theme.resolveAttribute(android.R.attr.windowIsTranslucent, typedValue, true)
                // A boolean attribute resolved as true has data -1, so portrait is requested
                // unless the theme resolves windowIsTranslucent to true.
                if (typedValue.data != -1)
                    requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        lockOrientation()
        super.onCreate(savedInstanceState)
        onDestroyDisposables = DisposableBag()
        lifecycleObservable.dispatchCreate(this)
    }

    override fun onDestroy() {
        // Subscriptions are disposed before the destroy event is dispatched to lifecycle
        // observers.
        onDestroyDisposables.dispose()
        lifecycleObservable.dispatchDestroy(this)
        super.onDestroy()
    }

    override fun onPause() {
        lifecycleObservable.dispatchPause(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        lifecycleObservable.dispatchResume(this)
    }

    override fun onStart() {
        super.onStart()
        lifecycleObservable.dispatchStart(this)
    }

    override fun onStop() {
        lifecycleObservable.dispatchStop(this)
        super.onStop()
    }
}
