package app.cast.ui

import android.view.View
import app.norvator.tv.norvator.cast.NoStateBottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Each registered callback gets onStateChanged with the requested state right after setState.
 */
fun NoStateBottomSheetBehavior<*>.setStateAndNotify(bottomSheet: View, state: Int) {
    setState(state)

    val type = BottomSheetBehavior::class.java

    // The registered callbacks are private in BottomSheetBehavior, so they are notified via reflection
    val callbacksField = type.getDeclaredField("callbacks")
    // getDeclaredField throws when no field named "callbacks" exists. A value that is not an
    // ArrayList notifies nobody.
    callbacksField.isAccessible = true
    (callbacksField.get(this) as? ArrayList<*>)?.forEach {
        (it as BottomSheetBehavior.BottomSheetCallback).onStateChanged(bottomSheet, state)
    }
}
